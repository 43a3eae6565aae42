/*
 * Handles a kickout server push so that, for a given stamp, only one event is in progress at a
 * time; its listener waits in a static map until the kickout is resolved. handle applies the
 * message flags in order (stop the heartbeat, log out, disconnect), then either resolves at once
 * when the popup is off or starts KickoutAlertActivity. When that activity is destroyed it calls
 * the static callback installed by this constructor, which removes the stamp's listener and calls
 * it with an event message. Each new handler replaces the static callback, so the most recently
 * constructed handler builds the message for whatever stamp the activity reports.
 */
package com.pridalio.android.gamebase.serverpush.kickout;

import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseHeartbeat;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KickoutEventHandler extends ServerPushHandler {

    public interface KickoutCallback {
        void onResolve(String stamp);
    }

    /**
     * Stamp this instance claimed in handle; null until handle runs.
     */
    private String stamp;

    /**
     * Both are captured once at construction: handle uses a null userId to skip the kickout, and
     * context starts the alert activity.
     */
    public String userId;
    public Context context;

    /**
     * Static and shared by all instances; each constructor overwrites it.
     */
    private static KickoutCallback stampCallback;
    // Listeners of kickout events still in progress, keyed by stamp.
    private static Map<String, Listener> pendingListeners = new ConcurrentHashMap<>();

    /**
     * Remove-then-call notifies a claimed listener at most once: if stamp "s1" is resolved twice,
     * the second remove returns null and nothing is called.
     */
    private void resolveKickout(String stamp) {
        Listener listener = pendingListeners.remove(stamp);
        if (listener != null) {
            Logger.d("KickoutEventHandler", "Resolving kickout callback.");
            listener.onMessage(createEventMessage());
        }
    }

    /**
     * Installs the static callback even if handle is never called on this instance.
     */
    public KickoutEventHandler(final ServerPushData message) {
        super(message);
        this.userId = Gamebase.getUserID();
        this.context = GamebaseSystemInfo.getInstance().getApplicationContext();

        stampCallback = new KickoutCallback() {
            @Override
            public void onResolve(String stamp) {
                resolveKickout(stamp);
            }
        };
    }

    /**
     * Lookup order is messages[displayLanguage][key], then messages[defaultLanguage][key]. It
     * returns "" when there is no popup map and null when neither language map exists. For
     * example, with display "ko", only "en" in messages and default "en", the "en" text is used.
     * Failed casts and a missing messages map are swallowed by the empty catches.
     */
    private String getLocalizedText(final String key) {
        final String displayLanguageCode = Gamebase.getDisplayLanguageCode();
        if (message.popupMap == null) {
            return "";
        }
        final String serverPushDefaultLanguage = (String)message.popupMap.get("defaultLanguage");

        Map<String, Object> messages = null;
        try {
            messages = (Map<String, Object>)message.popupMap.get("messages");
        } catch (Exception ignored) {
        }

        Map<String, Object> localizedMap = null;
        try {
            localizedMap = (Map<String, Object>)messages.get(displayLanguageCode);
        } catch (Exception ignored) {
        }

        if (localizedMap == null) {
            Logger.i("KickoutEventHandler", "ServerPushMessage does not have the text with displayLanguage(" + displayLanguageCode + ").");
            Logger.i("KickoutEventHandler", "Instead of the displayLanguage(" +
                    displayLanguageCode + "), server push default language(" + serverPushDefaultLanguage + ") will be set.");
            try {
                localizedMap = (Map<String, Object>) messages.get(serverPushDefaultLanguage);
            } catch (Exception ignored) {
            }
            if (localizedMap == null) {
                return null;
            }
        }
        // A non-String value throws ClassCastException here, which the caller's fallback catches.
        return (String)localizedMap.get(key);
    }

    private void applyDisconnect() {
        if (message.isDisconnect) {
            GamebaseWebSocket.getInstance().disconnect();
        }
    }

    private boolean isPopupEnabled() {
        return message.isPopup;
    }

    public static KickoutCallback getCallback() {
        return stampCallback;
    }

    /**
     * A null context skips the logout entirely, even when isLogout is set.
     */
    private void logoutIfNeeded() {
        if (message.isLogout) {
            if (context == null) {
                Logger.e("KickoutEventHandler", "Application Context saved at Gamebase is null. Showing Kickout activity is halt.");
                return;
            }
            // Logout refuses a null activity, so the game's last activity is given.
            Gamebase.logout(GamebaseCore.getInstance().getActivity(), null);
        }
    }

    /**
     * With no context the alert cannot start, so the claim is resolved at once and the listener is
     * still called.
     */
    private void showKickoutAlert() {
        if (context == null) {
            Logger.e("KickoutEventHandler", "Application Context saved at Gamebase is null. Showing Kickout activity is halt.");
            resolveKickout(stamp);
            return;
        }

        String alertTitle;
        String alertMessage;
        String alertButtonText;
        // Any exception from the three lookups replaces all three texts with fixed defaults; a
        // null returned without an exception is passed on as a null extra.
        try {
            alertTitle = getLocalizedText("title");
            alertMessage = getLocalizedText("message");
            alertButtonText = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button");
        } catch (Exception ex) {
            Logger.i("KickoutEventHandler", "ServerPushMessage does not have a matched text. Set default text.");
            alertTitle = "";
            alertMessage = "YOU KICKED OUT.";
            alertButtonText = "OK";
        }

        // setFlags replaces any existing flags before addFlags adds to them. NEW_TASK is needed
        // because the activity is started from an application context rather than an Activity.
        Intent intent = new Intent(context, KickoutAlertActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("alertTitle", alertTitle);
        intent.putExtra("alertMessage", alertMessage);
        intent.putExtra("alertButtonText", alertButtonText);
        // The stamp travels to the activity so that its destruction resolves this claim.
        intent.putExtra("stamp", stamp);

        context.startActivity(intent);
    }

    private void stopHeartbeat() {
        if (message.isStopHeartbeat) {
            GamebaseHeartbeat.getInstance().stopHeartbeat();
        }
    }

    @Override
    public void handle(Listener handlerListener) {
        // Checks if the kickout event is already processed.
        // If server sends kickout event with same stamp, only the first received event would be processed.
        synchronized (this) {
            // A stamp already in the map means an earlier event with that stamp is still in
            // progress, so this one returns without ever calling its listener. Two "s1" pushes:
            // the first is put and the second is dropped, but after "s1" is resolved a later "s1"
            // is handled again. A null stamp makes containsKey throw NullPointerException, since
            // ConcurrentHashMap rejects null keys.
            String stamp = message.stamp;
            if (pendingListeners.containsKey(stamp)) {
                Logger.d("KickoutEventHandler", "KickoutMessage is already arrived and is on the process." +
                        "This event is ignored until all processes will be finished.");
                return;
            } else {
                this.stamp = stamp;
                pendingListeners.put(stamp, handlerListener);
            }
        }

        // Checks if the user is normally logged in.
        if (this.userId == null) {
            // Nothing to kick out: the stamp is freed for later events and the listener is not
            // called.
            pendingListeners.remove(this.stamp);
            return;
        }

        // Stop heartbeat, log out and disconnect before the popup is shown.
        stopHeartbeat();
        logoutIfNeeded();
        applyDisconnect();

        // With the popup off, the listener is called right after the side effects; otherwise it is
        // called only when the alert activity is destroyed.
        if (isPopupEnabled() == false) {
            Logger.d("KickoutEventHandler", "You set the enableKickoutPopup to false. Therefore, The Kickout Popup would be not shown.");
            resolveKickout(this.stamp);
            return;
        }
        showKickoutAlert();
    }
}
