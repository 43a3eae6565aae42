/*
 * Only one callback is kept, in a static field: requestPermissions stores it before starting the
 * activity, and notifyResult takes and clears it before calling it, so each stored callback runs
 * at most once. Both methods are synchronized on the class.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: checks them, or asks for them through GetPermissionsActivity, which hands
 * its result back through notifyResult to the callback of the pending request.
 */
public final class PermissionResults {

    public enum ResultType {
        SUCCESS, FAIL, DESTROY
    }

    public interface PermissionCallback {
        void onResult(ResultType resultType);
    }

    /**
     * A second request before notifyResult replaces this, and the earlier callback is then never
     * called.
     */
    private static PermissionCallback pendingCallback;

    private PermissionResults() {
    }

    /**
     * True only when every permission is granted; an empty list gives true.
     */
    public static boolean checkPermissions(final Context context, final List<String> permissions) {
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static synchronized void requestPermissions(final Context context, final List<String> permissions,
                                                       final PermissionCallback callback) {
        pendingCallback = callback;
        Intent intent = new Intent(context, GetPermissionsActivity.class);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static synchronized void notifyResult(final ResultType resultType) {
        PermissionCallback callback = pendingCallback;
        // Cleared before the call, so a repeated notifyResult, or one made from inside the
        // callback, finds nothing to call.
        pendingCallback = null;
        if (callback != null) {
            callback.onResult(resultType);
        }
    }
}
