package com.pridalio.android.push.notification.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.util.TextUtil;

import java.security.SecureRandom;
import java.util.List;

/**
 * Notification에 사용되는 Utility class입니다.
 *
 */
public final class NotificationUtils {

    private static final String TAG = NotificationUtils.class.getSimpleName();

    private NotificationUtils() { /* do nothing */ }

    /**
     * 새롭게 생성한 notification id
     *
     * @return id값
     */
    public static int createNewId() {
        // Clearing the sign bit keeps ids in 0..Integer.MAX_VALUE, which passes the non-negative
        // check in fromIntent. For example, -5 (0xFFFFFFFB) becomes 0x7FFFFFFB, which is
        // 2147483643.
        return new SecureRandom().nextInt() & 0x7FFFFFFF;
    }

    /**
     * Notification의 click intent로 사용 될 기본 Intent 객체를 반환하는 메소드입니다.
     *
     * @param context context
     * @return 앱을 실행시키는 PendingIntent
     */
    public static PendingIntent getApplicationContentIntent(Context context) {
        PackageManager pm = context.getPackageManager();

        Intent launchIntent = new Intent(pm.getLaunchIntentForPackage(context.getPackageName()));
        // These flags bring an existing activity instance to the front instead of stacking a new
        // one.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // A random request code gives each call its own PendingIntent, so FLAG_UPDATE_CURRENT does
        // not rewrite one held by another notification.
        return PendingIntent.getActivity(context, createNewId(),
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 애플리케이션 아이콘 정보를 반환하는 메소드입니다.
     *
     * @param context context
     * @return 애플리케이션 아이콘 정보
     */
    public static int getApplicationIcon(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            String pkgName = context.getPackageName();
            ApplicationInfo app = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // 0 means no icon. It is also returned when the lookup fails, so callers must check
            // for it.
            if (app.icon > 0) {
                return app.icon;
            }
        } catch (Exception e) {
            PushLog.e(TAG, "getDefaultSmallIcon,fail to find icon(icon must be set in <application> of AndroidManifest.xml)!", e);
        }
        return 0;
    }

    /**
     * 애플리케이션 이름을 반환하는 메소드입니다.
     *
     * @param context
     * @return 애플리케이션 이름
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        return appInfo.loadLabel(context.getPackageManager()).toString();
    }

    /** 알림 우선순위(priority)를 알림 채널 중요도(importance)로 변환하는 메소드 */
    public static int getNotificationImportance(int priority) {
        int result;
        switch (priority) {
            case -2: // PRIORITY_MIN
                result = 1; // IMPORTANCE_MIN
                break;
            case -1: // PRIORITY_LOW
                result = 2; // IMPORTANCE_LOW
                break;
            case 0: // PRIORITY_DEFAULT
                result = 3; // IMPORTANCE_DEFAULT
                break;
            case 2: // PRIORITY_MAX
                result = 5; // IMPORTANCE_MAX
                break;
            default:
                result = 4; // IMPORTANCE_HIGH
                break;
        }
        return result;
    }

    /**
     * 사용자가 설정한 자원의 식별자를 반환하는 메소드입니다.
     *
     * @param context 콘텍스트
     * @param name 자원 이름
     * @param defType 자원의 타입
     * @return 자원의 식별자, 찾을 수 없다면 0를 리턴합니다. 따라서 반드시 유효성 체크가 필요합니다.
     */
    public static int getResourceId(Context context, String name, String defType) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        // Strips any directory part and then the last extension. For example, "images/ic_push.png"
        // becomes "ic_push", and "a.b.png" becomes "a.b".
        String seperator = System.getProperty("file.separator");
        if (!TextUtil.isEmpty(seperator)) {
            int index = name.lastIndexOf(seperator);
            if (index != -1) {
                name = name.substring(index + 1);
            }
        }

        int index = name.lastIndexOf(".");
        if (index >= 0) {
            name = name.substring(0, index);
        }

        // getIdentifier returns 0 when no resource matches.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /**
     * 웹 브라우저에서 지정한 URL을 여는 메소드입니다.
     *
     * @param context 콘텍스트
     * @param url     URL
     */
    public static boolean openURL(Context context, String url) {
        if (TextUtil.isEmpty(url)) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is required when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // When any receiver matches, each one gets an explicit broadcast and no activity is
        // started. Classes that cannot be loaded are skipped silently. True is returned once any
        // receiver matched.
        List<ResolveInfo> resolveInfoList =
                context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (resolveInfoList.size() > 0) {
            for (ResolveInfo resolveInfo : resolveInfoList) {
                try {
                    context.sendBroadcast(
                            intent.setClass(context, Class.forName(resolveInfo.activityInfo.name))
                                    .setData(Uri.parse(url)));

                } catch (ClassNotFoundException ignore) {
                }
            }
        } else {
            // The activity is only started when something resolves it. Otherwise false is
            // returned.
            if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                context.startActivity(intent);
            } else {
                return false;
            }
        }

        return true;
    }
}
