/*
 * Stand-in for androidx.core's ActivityCompat (androidx.core is not served here): the members the
 * project calls, handed on to android.app.Activity.
 */
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    protected ActivityCompat() {
    }

    public static void finishAffinity(Activity activity) {
        activity.finishAffinity();
    }
}
