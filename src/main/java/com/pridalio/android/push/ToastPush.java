package com.pridalio.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.pridalio.android.LocalBroadcastManager;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.push.audit.PushAuditLogger;
import com.pridalio.android.push.flow.RegisterTokenFlow;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.push.listener.OnReceiveMessageListener;
import com.pridalio.android.push.listener.PushListener;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.tag.UserTagCallback;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;

import java.util.Set;

/**
 * Toast Push의 단말 등록과 사용자 태그 관리를 위한 SDK(Software Development Kit)로, Toast Push Client에 대한 접근을 단일화하는 것이 목적이다.
 *
 * {@code ToastPush}는 단말의 등록(Register Token)과 해제(Unregister Token), 사용자 태그 추가(Set), 삭제(Remove)를 지원한다.
 *
 * @see RegisterTokenCallback
 * @see UnregisterTokenCallback
 * @see OnReceiveMessageListener
 * @see UserTagCallback
 */
public final class ToastPush {
    /**
     * instance is the default instance; tokenRegistered records whether a token registration
     * succeeded for the current user id.
     */
    private static final String TAG = "ToastPush";

    private static ToastPushInstance instance;
    private static boolean tokenRegistered;
    /**
     * Listens for the core user id change broadcast and, when allowed, re-registers the token
     * under the new user id.
     */
    private static final BroadcastReceiver userIdChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The id is read before taking the lock; the lock only guards instance and
            // tokenRegistered.
            final String userId = ToastSdk.getUserId();

            synchronized (ToastPush.class) {
                if (instance == null) {
                    return;
                }

                instance.setUserId(userId);
                PushLog.i(TAG, "User id has been changed : " + userId);
                // The instance always takes the new id. Re-registration is skipped if no token was
                // registered yet or if the new id is empty.
                if (!tokenRegistered || TextUtils.isEmpty(userId)) {
                    return;
                }

                // With a tenant set, a user id change never triggers re-registration here.
                if (instance.getTenant() != null) {
                    return;
                }

                // No agreement is passed for this re-registration.
                new RegisterTokenFlow(context, instance, null, new RegisterTokenCallback() {
                    @Override
                    public void onRegister(PushResult result, TokenInfo token) {
                        if (result.isSuccess()) {
                            // The stored user id changes only after the server accepts the
                            // registration for the new id.
                            PushPreferences.getPreferences(context).putUserId(userId);
                        } else {
                            PushAuditLogger.traceError(context, "REGISTER", "Failed  to update token by changed user id event", null, result.getCause());
                        }
                    }
                }).execute();
            }
        }
    };

    /**
     * 현재 사용자 ID를 인스턴스에 동기화하고, 사용자 ID가 바뀐 경우 토큰 등록 상태를 초기화한다.
     *
     * @param userId 현재 사용자 ID
     */
    private static synchronized void syncUserId(String userId) {
        // Callers must check instance for null first. Like the receiver, this holds the class lock
        // that guards instance and tokenRegistered. Clearing tokenRegistered stops the receiver
        // from re-registering for the new user until registerToken succeeds again.
        if (!TextUtils.equals(userId, instance.getUserId())) {
            instance.setUserId(userId);
            tokenRegistered = false;
        }
    }

    /**
     * 사용자 태그를 추가한다.
     *
     * @param tag  추가할 태그 리스트
     * @param callback
     */
    public static void addUserTag(final Set<String> tag, final UserTagCallback callback) {

        // Before initialize, the callback receives code 100 on the UI thread instead of
        // synchronously. The callback must not be null.
        if (instance == null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(PushResult.newNotInitialize(), null);
                }
            });
            return;
        }

        syncUserId(ToastSdk.getUserId());

        instance.addUserTag(tag, callback);
    }

    /**
     * 사용자 태그 리스트를 반환한다.
     *
     * @param callback
     */
    public static void getUserTag(final UserTagCallback callback) {

        if (instance == null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(PushResult.newNotInitialize(), null);
                }
            });
            return;
        }

        syncUserId(ToastSdk.getUserId());

        instance.getUserTag(callback);
    }

    /**
     * ToastPush SDK를 초기화한다.
     *
     * @param configuration ToastPush SDK가 사용하는 환경 설정
     */
    public static void initialize(ToastPushConfiguration configuration) {
        synchronized (ToastPush.class) {
            // "FCM" is the only push type ToastPushInstance accepts. Taking the lock again inside
            // is allowed because the lock is reentrant.
            initialize("FCM", configuration);
        }
    }

    /**
     * 전달한 푸시 타입으로 ToastPush SDK를 초기화한다.
     *
     * @param pushType      푸시 타입
     * @param configuration ToastPush SDK가 사용하는 환경 설정
     */
    public static void initialize(String pushType, ToastPushConfiguration configuration) {
        synchronized (ToastPush.class) {
            // A rejected configuration is only logged. Any earlier instance stays active.
            if (TextUtil.isEmpty(configuration.getAppKey())
                    || configuration.getServiceZone() == null
                    || TextUtil.isEmpty(configuration.getCountry())
                    || TextUtil.isEmpty(configuration.getLanguage())) {
                PushLog.e(TAG, "Invalid configuration.");
                return;
            }

            // The application context is preferred, so the receiver registration and the
            // preferences do not hold on to an Activity.
            Context context = configuration.getContext();
            if (context.getApplicationContext() != null) {
                context = context.getApplicationContext();
            }

            // These values are stored before newInstance runs, so they remain stored even if
            // newInstance rejects the push type.
            PushPreferences preferences = PushPreferences.getPreferences(context);
            preferences.putAppKey(configuration.getAppKey());
            preferences.putServiceZone(configuration.getServiceZone());
            preferences.putCountry(configuration.getCountry());
            preferences.putLanguage(configuration.getLanguage());

            // The receiver is registered only on the first successful initialize, so repeated
            // calls never register it twice.
            if (instance == null) {
                IntentFilter intentFilter = new IntentFilter("com.pridalio.core.USER_ID_CHANGED");
                LocalBroadcastManager.getInstance(context).registerReceiver(userIdChangeReceiver, intentFilter);
            } else {
                // The old default is demoted first because newInstance refuses to replace a
                // default instance that uses the same app key.
                instance.setDefaultInstance(false);
            }
            instance = ToastPushInstance.newInstance(pushType, configuration);
            instance.setDefaultInstance(true);
            // tokenRegistered is not reset here. A later call's syncUserId clears it only if this
            // id differs.
            instance.setUserId(ToastSdk.getUserId());
        }
    }

    /**
     * ToastPush SDK의 초기화 여부를 반환한다.
     *
     * @return SDK 초기화 여부
     */
    public static boolean isInitialized() {
        synchronized (ToastPush.class) {
            return (instance != null);
        }
    }

    /**
     * 단말 등록 여부를 확인한다.
     *
     * @param context
     * @param callback
     */
    public static void queryTokenInfo(Context context, final QueryTokenInfoCallback callback) {
        synchronized (ToastPush.class) {
            if (instance == null) {
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onQuery(PushResult.newNotInitialize(), null);
                    }
                });
                return;
            }

            syncUserId(ToastSdk.getUserId());

            instance.queryTokenInfo(context, callback);
        }
    }

    /**
     * 기본 동의 값으로 단말을 등록한다.
     *
     * @param context
     * @param callback
     */
    public static void registerToken(Context context, RegisterTokenCallback callback) {
        registerToken(context, null, callback);
    }

    /**
     * 전달한 동의 값으로 단말을 등록한다.
     *
     * @param context
     * @param agreement
     * @param callback
     */
    public static void registerToken(final Context context, ToastPushAgreement agreement, final RegisterTokenCallback callback) {
        synchronized (ToastPush.class) {
            if (instance == null) {
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRegister(PushResult.newNotInitialize(), null);
                    }
                });
                return;
            }

            syncUserId(ToastSdk.getUserId());

            instance.registerToken(context, agreement, new RegisterTokenCallback() {
                @Override
                public void onRegister(PushResult result, TokenInfo tokenInfo) {
                    // The flag is set only when the result succeeds and token info is present. A
                    // success with null info leaves it unchanged.
                    if (result.isSuccess() && tokenInfo != null) {
                        tokenRegistered = true;

                        // 테넌트가 설정되어 있고 토큰에 테넌트 아이디가 없으면 사용자 ID 동기화.
                        if (instance.getTenant() != null && !tokenInfo.getToken().contains(instance.getTenant().getId())) {
                            PushPreferences.getPreferences(context).putUserId(tokenInfo.getUserId());
                        }
                    }
                    // The caller's callback runs whether or not the bookkeeping above ran.
                    callback.onRegister(result, tokenInfo);
                }
            });
        }
    }

    /**
     * 전체 사용자 태그를 삭제한다.
     *
     * @param callback
     */
    public static void removeAllTags(final UserTagCallback callback) {
        if (instance == null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(PushResult.newNotInitialize(), null);
                }
            });
            return;
        }

        syncUserId(ToastSdk.getUserId());

        instance.removeAllUserTag(callback);
    }

    /**
     * 전달한 사용자 태그를 삭제한다.
     *
     * @param tag  삭제할 태그 리스트
     * @param callback
     */
    public static void removeUserTag(final Set<String> tag, final UserTagCallback callback) {

        if (instance == null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(PushResult.newNotInitialize(), null);
                }
            });
            return;
        }

        syncUserId(ToastSdk.getUserId());

        instance.removeUserTag(tag, callback);
    }

    /**
     * 푸시 메시지를 수신할 때 호출되는 콜백을 설정한다.
     *
     * 콜백을 설정하고 푸시 메시지를 수신하면 설정한 콜백이 호출된다.
     *
     * @param listener 푸시 메시지 수신 시 호출될 콜백
     *
     * @see OnReceiveMessageListener
     */
    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        // The listener is independent of initialization and can be set before initialize.
        PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_MESSAGE, listener);
    }

    /**
     * 테넌트를 설정한다. 초기화되지 않은 경우 오류 로그만 남긴다.
     *
     * @param tenant 디바이스 토큰을 등록할 테넌트
     *
     * @see ToastPushTenant
     */
    public static void setTenant(ToastPushTenant tenant) {
        // The tenant goes only to the current default instance. A later initialize creates a new
        // instance whose in-memory tenant starts as null.
        synchronized (ToastPush.class) {
            if (instance != null) {
                instance.setTenant(tenant);
            } else {
                PushLog.e(TAG, PushResult.newNotInitialize().getMessage());
            }
        }
    }

    /**
     * 사용자 태그를 설정한다.
     *
     * @param tag  설정할 태그 리스트
     * @param callback
     */
    public static void setUserTag(final Set<String> tag, final UserTagCallback callback) {

        if (instance == null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(PushResult.newNotInitialize(), null);
                }
            });
            return;
        }

        syncUserId(ToastSdk.getUserId());

        instance.setUserTag(tag, callback);
    }

    /**
     * 단말을 해제한다.
     *
     * @param context
     * @param callback
     */
    public static void unregisterToken(final Context context, final UnregisterTokenCallback callback) {
        synchronized (ToastPush.class) {
            if (instance == null) {
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PushResult result = PushResult.newNotInitialize();
                        callback.onUnregister(result, null);
                    }
                });
                return;
            }

            syncUserId(ToastSdk.getUserId());

            // tokenRegistered is cleared below on every result, including failures.
            instance.unregisterToken(context, new UnregisterTokenCallback() {
                @Override
                public void onUnregister(PushResult result, String previousToken) {
                    // 해제된 토큰에 테넌트 아이디가 포함되어 있지 않은 경우 저장된 사용자 ID를 지운다.
                    if (result.isSuccess() && previousToken != null && instance.getTenant() != null && !previousToken.contains(instance.getTenant().getId())) {
                        // A null user id clears the stored value.
                        PushPreferences.getPreferences(context).putUserId(null);
                    }
                    tokenRegistered = false;
                    callback.onUnregister(result, previousToken);
                }
            });
        }
    }
}
