/*
 * Generates one random UUID session ID per instance, deferred until at least one activity has been
 * created. generateWhenActivityReady either generates it at once or registers a one-shot lifecycle
 * callback that generates it on the first onActivityCreated. Subclasses receive the new ID through
 * onSessionIdGenerated. Until then, getSessionId returns null and isSessionGenerated returns
 * false.
 */
package com.pridalio.android.crash.ttca;

import android.app.Activity;

import com.pridalio.android.application.ActivityLifecycleTracker;

import java.util.UUID;

/**
 * 크래시 로그에 대한 {@link SessionProvider} 를 구현한 추상 클래스.
 */
public abstract class AbstractSessionProvider implements SessionProvider {
    private String sessionId;
    /**
     * Guard that keeps the ID from being regenerated by later calls.
     */
    private boolean sessionGenerated = false;

    private void generateSessionId() {
        if (sessionGenerated) {
            return;
        }

        sessionId = UUID.randomUUID().toString();
        // The hook runs before the flag is set, so inside the hook isSessionGenerated still
        // returns false while getSessionId already returns the new ID.
        onSessionIdGenerated(sessionId);
        sessionGenerated = true;
    }

    /**
     * Subclass hook, called with the ID when it is generated.
     */
    abstract protected void onSessionIdGenerated(String sessionId);


    /**
     * 세션 ID가 생성되었는지 여부를 반환한다.
     *
     * @return 세션 ID가 생성되었는지 여부
     */
    @Override
    public boolean isSessionGenerated() {
        return sessionGenerated;
    }

    /**
     * 현재 세션이 시작되고 나서 생성된 세션 ID를 반환한다.
     *
     * @return 현재 세션이 시작되고 나서 생성된 세션 ID를 반환한다.
     */
    @Override
    public String getSessionId() {
        return sessionId;
    }

    /**
     * 액티비티가 생성된 시점에 세션을 생성한다.
     */
    public void generateWhenActivityReady() {
        // A count above zero means an activity already exists and no further create event can be
        // relied on, so the ID is generated right away.
        if (ActivityLifecycleTracker.getCreatedActivityCount() > 0) {
            generateSessionId();
        } else {
            ActivityLifecycleTracker.ActivityLifecycleCallbacks callback =
                new ActivityLifecycleTracker.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity) {
                        // Unregistering first stops later activity creations from calling back
                        // again. Repeat calls would also be ignored by the sessionGenerated guard.
                        ActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(this);
                        generateSessionId();
                    }

                    // The remaining lifecycle events play no part in session creation.
                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                };

            ActivityLifecycleTracker.registerActivityLifecycleCallbacks(callback);
        }
    }
}
