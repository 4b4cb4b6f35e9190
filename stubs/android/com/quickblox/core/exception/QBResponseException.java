// Stand-in for the QuickBlox SDK's QBResponseException: an error answer with its HTTP status.
package com.quickblox.core.exception;

public class QBResponseException extends Exception {

    private final int m_httpStatusCode;

    public QBResponseException(int httpStatusCode, String message) {
        super(message);
        m_httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return m_httpStatusCode;
    }
}
