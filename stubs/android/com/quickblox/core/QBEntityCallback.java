// Stand-in for the QuickBlox SDK's QBEntityCallback (called on the main thread).
package com.quickblox.core;

import android.os.Bundle;

import com.quickblox.core.exception.QBResponseException;

public interface QBEntityCallback<T> {
    void onSuccess(T result, Bundle args);

    void onError(QBResponseException e);
}
