/*
 * Short-lived activity that asks the user for runtime permissions and reports one outcome to
 * PermissionResults. The caller starts it with a "permissions" string list extra. onCreate
 * requests those permissions under code 10, and onRequestPermissionsResult turns the grants into
 * SUCCESS or FAIL. Below Android 6.0 it reports SUCCESS at once. finishWithResult sets the
 * finished flag before finishing, so onDestroy reports DESTROY only when the activity goes away
 * without a result.
 */
package com.pridalio.android.gamebase.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.PermissionResults;
import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.List;

public class GetPermissionsActivity extends Activity {
    /**
     * Guards against a second notification: without it, onDestroy would follow every result with
     * DESTROY.
     */
    private boolean finished = false;

    private void finishWithResult(PermissionResults.ResultType type) {
        Logger.d("GetPermissionsActivity", "requestFinish(" + type.toString() + ")");

        PermissionResults.notifyResult(type);
        finished = true;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("GetPermissionsActivity", "GetPermissionsActivity.onCreate()");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_get_permissions);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  // Build.VERSION_CODES.M = 23
            try {
                Intent intent = getIntent();
                List<String> permissionList = intent.getStringArrayListExtra("permissions");
                // A missing extra leaves permissionList null; the resulting exception is caught
                // below and reported as FAIL.
                requestPermissions(permissionList.toArray(new String[0]), 10);   // 10: requestCode
            } catch (Exception e) {
                Logger.w("GetPermissionsActivity", "Exception : " + e.getMessage());

                finishWithResult(PermissionResults.ResultType.FAIL);
            }
        } else {
            Logger.d("GetPermissionsActivity", "Can't request runtime permissions under OS 6.0.");

            // Before API 23 permissions are granted at install time, so there is nothing to ask.
            finishWithResult(PermissionResults.ResultType.SUCCESS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!finished) {
            PermissionResults.notifyResult(PermissionResults.ResultType.DESTROY);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean isFirst = true;
        // Builds a debug line such as onRequestPermissionsResult(10, (a, b), (0, -1)); isFirst
        // puts commas only between items.
        StringBuilder sb = new StringBuilder();
        sb.append("onRequestPermissionsResult(");
        sb.append(requestCode);
        if (permissions != null && permissions.length > 0) {
            isFirst = true;
            sb.append(", (");
            for (String elem : permissions) {
                if (!isFirst) {
                    sb.append(", ");
                }
                sb.append(elem);
                isFirst = false;
            }
            sb.append(")");
        }
        if (grantResults != null && grantResults.length > 0) {
            isFirst = true;
            sb.append(", (");
            for (int elem : grantResults) {
                if (!isFirst) {
                    sb.append(", ");
                }
                sb.append(elem);
                isFirst = false;
            }
            sb.append(")");
        }
        sb.append(")");
        Logger.d("GetPermissionsActivity", sb.toString());

        // Results for any other request code are ignored, and the activity is then neither
        // finished nor reported.
        if (requestCode == 10) {
            // One denied permission fails the whole request. An empty grantResults array means the
            // request was interrupted and is reported as FAIL.
            if (grantResults == null || grantResults.length == 0) {
                finishWithResult(PermissionResults.ResultType.FAIL);
                return;
            }
            for (int permissionNum : grantResults) {
                // -1 is PERMISSION_DENIED, so grants of (0, -1) report FAIL at the second entry.
                if (permissionNum != PackageManager.PERMISSION_GRANTED) {  // PERMISSION_GRANTED == 0
                    Logger.d("GetPermissionsActivity", "permissionNum : " + permissionNum);

                    finishWithResult(PermissionResults.ResultType.FAIL);
                    return;
                }
            }

            finishWithResult(PermissionResults.ResultType.SUCCESS);
        }
    }
}
