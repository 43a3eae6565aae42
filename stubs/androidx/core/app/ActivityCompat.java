// Stand-in for androidx.core.app.ActivityCompat (androidx.core is not served by Maven Central):
// only the member that LaunchingStatusPopup calls, handing on to Activity.finishAffinity().
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    public static void finishAffinity(Activity activity) {
        activity.finishAffinity();
    }
}
