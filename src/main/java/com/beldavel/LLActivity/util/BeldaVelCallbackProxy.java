/*
 * Pairs a callback with a Handler bound to the looper of whichever thread called setCallback.
 * OnCallback can then be called from any thread and posts the callback back onto that looper.
 * setCallback must run before OnCallback, since both fields stay null until then.
 */
package com.beldavel.LLActivity.util;

import android.os.Handler;
import android.os.Looper;

import com.beldavel.LLActivity.ILLLibSetCallback;

/**
 * Holds the caller's callback and runs it on the thread chosen by the HandlerMode.
 */
public class BeldaVelCallbackProxy {
    public enum HandlerMode {
        // The thread that called setCallback (the main thread where it has no Looper).
        SaveThread
    }

    private ILLLibSetCallback _callback;
    private Handler _handler;

    public void setCallback(ILLLibSetCallback callback, HandlerMode mode) {
        Looper looper = Looper.myLooper();
        // A Handler needs a looper, so the main looper is used when the calling thread has none.
        _handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        _callback = callback;
    }

    public void OnCallback() {
        // Copied to a local so that a later setCallback does not change which callback this post
        // runs.
        final ILLLibSetCallback callback = _callback;
        _handler.post(new Runnable() {
            @Override
            public void run() {
                callback.OnCallback();
            }
        });
    }
}
