// Stand-in for the QuickBlox SDK's request performer: runs a request against LocalServer on the
// main thread and answers its callback there.
package com.quickblox.core.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

public class Performer<T> {

    public interface Job<T> {
        T run(Bundle args) throws QBResponseException;
    }

    private final Job<T> m_job;

    public Performer(Job<T> job) {
        m_job = job;
    }

    public void performAsync(final QBEntityCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle args = new Bundle();
                T result;
                try {
                    result = m_job.run(args);
                } catch (QBResponseException e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(result, args);
            }
        });
    }
}
