/*
 * Wraps a native crash handler loaded from a shared library. The static block tries to load the
 * library once, when the class is initialized. initialize() passes the dump path to the native
 * init and keeps the returned handle. The native side then calls onNativeCrash, which forwards to
 * the stored listener. dispose() releases the handle.
 */
package com.pridalio.android.crash.ndk;

import com.pridalio.android.ToastLog;

/**
 * JNI NDK 크래시 API.
 *
 */
class JniNativeCrashApi implements NativeCrashApi {
    private static final String TAG = "JniNativeCrashApi";
    /**
     * If loading fails, this stays false and every native call in the class is skipped.
     */
    private static boolean sLibLoaded = false;
    /**
     * Zero means no native handler is held.
     */
    private long mCrashHandler;
    private NativeCrashListener mListener;

    static {
        try {
            System.loadLibrary("crash_handler");
            sLibLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            ToastLog.e(TAG, "libcrash_handler could not be loaded. This APK may not have been compiled "
                    + "for this device's architecture. NDK crashes will not be reported:\n"
                    + e.getLocalizedMessage());
            sLibLoaded = false;
        }
    }

    private native long nativeInit(String path);

    private native void nativeDispose(long handle);

    @Override
    public void dispose() {
        if (sLibLoaded && mCrashHandler != 0L) {
            nativeDispose(mCrashHandler);
            // The handle is reset so that a second dispose, for example from finalize after an
            // explicit call, does not release it again.
            mCrashHandler = 0L;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        dispose();
    }

    @Override
    public boolean initialize(String dumpPath, NativeCrashListener listener) {
        if (sLibLoaded) {
            mCrashHandler = nativeInit(dumpPath);
        }

        // The listener is stored even when the library is unavailable. The false return value is
        // the only sign that no crash will ever arrive.
        mListener = listener;
        return sLibLoaded && mCrashHandler != 0L;
    }

    /** JNI에서 호출되는 콜백 */
    void onNativeCrash(String dumpPath) {
        ToastLog.d(TAG, "Native crash has occurred: " + dumpPath);
        // The native side may call this before initialize() has stored a listener, in which case
        // the call is only logged.
        if (mListener != null) {
            mListener.onNativeCrash(dumpPath);
        }
    }
}
