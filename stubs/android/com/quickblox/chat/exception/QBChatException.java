// Stand-in for the QuickBlox SDK's QBChatException.
package com.quickblox.chat.exception;

public class QBChatException extends Exception {
}
