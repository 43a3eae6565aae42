// Stand-in for the store app installer that the ONESTORE module brings (not in this build): it
// installs and updates nothing and answers every request with an error result.
package com.pridalio.android.toastgb.iap;

import android.app.Activity;

public class ToastGbAppInstaller {

    /** The installer's answer. */
    public interface c {
        void a(ToastGbAppInstallResult result);
    }

    public static void updateOrInstall(Activity activity, c callback) {
        callback.a(ToastGbAppInstallResult.newError(
                new UnsupportedOperationException("No store app installer in this build.")));
    }
}
