package com.pridalio.android.push.listener;

import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.util.UiThreadHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 사용자 앱에 등록된 {@link PushListener} 객체들을 관리하는 클래스 입니다.
 * 푸시 수신, 클릭 이벤트가 발생 시, 등록된 리스너에게 전달해주는 역할을 합니다.
 */
public class PushListenerManager {
    /**
     * Holds at most one listener per type; setting a new one replaces the previous one. All access
     * goes through this instance's lock.
     */
    private Map<PushListener.Type, PushListener> listeners = new HashMap<>();

    private PushListenerManager() {
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static PushListenerManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Gets listener.
     *
     * @param type the type
     * @return the listener
     */
    public PushListener getListener(PushListener.Type type) {
        synchronized (this) {
            return listeners.get(type);
        }
    }

    /**
     * On click notification.
     *
     * @param message the message
     */
    public void onClickNotification(ToastPushMessage message) {
        // The listener is fetched before posting, so a listener removed after this point still
        // receives this event. The listener registered for this type must implement
        // OnClickListener, or the cast fails on the UI thread.
        final PushListener listener = getListener(PushListener.Type.CLICK_NOTIFICATION);
        if (listener != null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((OnClickListener) listener).onClick(message);
                }
            });
        }
    }

    /**
     * On receive action.
     *
     * @param action the action
     */
    public void onReceiveAction(PushAction action) {
        // The listener registered for this type must implement OnActionListener, or the cast fails
        // on the UI thread.
        final PushListener listener = getListener(PushListener.Type.RECEIVE_ACTION);
        if (listener != null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((OnActionListener) listener).onAction(action);
                }
            });
        }
    }

    /**
     * On receive message.
     *
     * @param message   the message
     * @param isInApp the is foreground
     */
    public void onReceiveMessage(ToastPushMessage message, boolean isInApp) {
        // The listener registered for this type must implement OnReceiveMessageListener, or the
        // cast fails on the UI thread.
        final PushListener listener = getListener(PushListener.Type.RECEIVE_MESSAGE);
        if (listener != null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((OnReceiveMessageListener) listener).onReceive(message, isInApp);
                }
            });
        }
    }

    /**
     * 리스너를 등록 및 해제 합니다.
     * null을 파라메터로 넘기면 해당 타입의 리스너는 등록 해제 됩니다.
     *
     * @param type     the type
     * @param listener the listener
     */
    public void setListener(PushListener.Type type, PushListener listener) {
        synchronized (this) {
            if (listener != null) {
                listeners.put(type, listener);
            } else {
                listeners.remove(type);
            }
        }
    }

    /**
     * INSTANCE is created on the first getInstance call. Class initialization guarantees it is
     * created once, without explicit locking.
     */
    private static class InstanceHolder {
        static final PushListenerManager INSTANCE = new PushListenerManager();
    }
}
