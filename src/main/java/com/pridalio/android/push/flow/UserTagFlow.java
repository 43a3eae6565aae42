/*
 * Reads or changes the push server's tag set for the instance's user and reports the resulting set
 * to a UserTagCallback through UiThreadHelper. execute() checks that a user id is set, builds one
 * UserTagRequest from it and the given tags, and dispatches on the action "GET", "SET", "ADD",
 * "REMOVE" or "REMOVE_ALL". Each successful set, add or remove is followed by a fresh getTags
 * call, so the callback receives the server's full current set rather than the change response.
 * Removing everything reports an empty set instead. All API failures go through handleError.
 */
package com.pridalio.android.push.flow;

import android.content.Context;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.ToastPushConfiguration;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.ToastPushInstance;
import com.pridalio.android.push.api.ApiCallback;
import com.pridalio.android.push.api.PushApiClient;
import com.pridalio.android.push.api.UserTagRequest;
import com.pridalio.android.push.tag.UserTagCallback;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;

import java.util.HashSet;
import java.util.Set;

public class UserTagFlow implements PushFlow {

    private final Context context;
    private final ToastPushInstance instance;
    private final String action;
    /**
     * May be null or empty. For "SET" that routes to removing all tags.
     */
    private final Set<String> tags;
    private final UserTagCallback callback;

    public UserTagFlow(Context context,
                       ToastPushInstance instance,
                       String action,
                       Set<String> tags,
                       UserTagCallback callback) {
        this.context = context;
        this.instance = instance;
        this.action = action;
        this.tags = tags;
        this.callback = callback;
    }

    /**
     * Every result, success or error, reaches the callback through here.
     */
    private void notifyResult(final PushResult pushResult, final Set<String> tagSet) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(pushResult, tagSet);
            }
        });
    }

    /**
     * Converts an API failure into a PushResult with a null tag set.
     */
    private void handleError(final ToastPushException e) {
        int resultCode;
        String msg = e.getMessage();

        // Server code 40401 is reported as 102 with a fixed message, and any other code ends as
        // 104.
        if (e.getCode() == 40401) {
            resultCode = 102;
            msg = "UserId not found.";
        } else if (e.getCode() == 40401) {
            resultCode = 106;
        } else {
            resultCode = 104;
        }

        PushResult result = new PushResult(resultCode, msg, e);
        notifyResult(result, null);
    }

    /**
     * Ends every successful path except removing all tags, and reports the server's stored set.
     */
    private void getTags(final String appKey, final ServiceZone serviceZone, final UserTagRequest request) {

        PushApiClient apiService = new PushApiClient(context, serviceZone);

        apiService.getUserTags(appKey, request, new ApiCallback<Set<String>>() {
            @Override
            public void onFailure(ToastPushException e) {
                handleError(e);
            }

            @Override
            public void onSuccess(Set<String> value) {
                notifyResult(PushResult.newSuccess(), value);
            }
        });
    }

    private void setTags(final String appKey, final ServiceZone serviceZone, final UserTagRequest request) {

        PushApiClient apiService = new PushApiClient(context, serviceZone);

        apiService.setUserTags(appKey, request, new ApiCallback<Set<String>>() {
            @Override
            public void onFailure(ToastPushException e) {
                handleError(e);
            }

            @Override
            public void onSuccess(Set<String> tags) {
                // The set returned by the change call is ignored. Re-reading with the same request
                // gives the full stored set.
                getTags(appKey, serviceZone, request);
            }
        });
    }

    private void addTags(final String appKey, final ServiceZone serviceZone, final UserTagRequest request) {
        PushApiClient apiService = new PushApiClient(context, serviceZone);

        apiService.addUserTags(appKey, request, new ApiCallback<Set<String>>() {
            @Override
            public void onFailure(ToastPushException e) {
                handleError(e);
            }

            @Override
            public void onSuccess(Set<String> tags) {
                // As with setTags, the full set is re-read after adding.
                getTags(appKey, serviceZone, request);
            }
        });
    }

    private void removeTags(final String appKey, final ServiceZone serviceZone, final UserTagRequest request) {
        PushApiClient apiService = new PushApiClient(context, serviceZone);

        apiService.removeUserTags(appKey, request, new ApiCallback<Set<String>>() {
            @Override
            public void onFailure(ToastPushException e) {
                handleError(e);
            }

            @Override
            public void onSuccess(Set<String> tags) {
                // Re-reads the set so the callback sees what remains after the removal.
                getTags(appKey, serviceZone, request);
            }
        });
    }

    /**
     * Clears tags in two calls: reads the current set, then removes exactly those tags. The
     * request's own tags are not used.
     */
    private void removeAllTags(final String appKey, final ServiceZone serviceZone, final UserTagRequest request) {
        final PushApiClient apiService = new PushApiClient(context, serviceZone);

        // 현재 태그를 조회한 뒤 조회된 태그를 모두 삭제한다.
        apiService.getUserTags(appKey, request, new ApiCallback<Set<String>>() {
            @Override
            public void onFailure(ToastPushException e) {
                handleError(e);
            }

            @Override
            public void onSuccess(Set<String> tags) {
                // Nothing stored means nothing to remove, so an empty set is reported without a
                // second call.
                if (tags.size() == 0) {
                    notifyResult(PushResult.newSuccess(), new HashSet<String>());
                    return;
                }

                // Builds a new request from the fetched tags, keeping the original user id.
                final UserTagRequest removeRequest = new UserTagRequest(request.getUserId(), tags);
                apiService.removeUserTags(appKey, removeRequest, new ApiCallback<Set<String>>() {
                    @Override
                    public void onFailure(ToastPushException e) {
                        handleError(e);
                    }

                    @Override
                    public void onSuccess(Set<String> tags) {
                         // An empty set is reported without re-reading, since everything fetched
                         // was removed.
                         notifyResult(PushResult.newSuccess(), new HashSet<String>());
                    }
                });
            }
        });
    }

    @Override
    public void execute() {
        String userId = instance.getUserId();
        // No user id means no tag request can be addressed, so code 102 is reported.
        if (TextUtil.isEmpty(userId)) {
            notifyResult(new PushResult(102, "User ID is not set."), null);
            return;
        }

        final ToastPushConfiguration configuration = instance.getConfiguration();
        final String appKey = configuration.getAppKey();
        final ServiceZone serviceZone = configuration.getServiceZone();

        final UserTagRequest request = new UserTagRequest(userId, tags);

        if (action.equals("GET")) {
            getTags(appKey, serviceZone, request);
        } else if (action.equals("SET")) {
            // "SET" with null or empty tags clears all tags instead of sending an empty set. For
            // example, SET with {} goes to removeAllTags.
            if (tags != null && tags.size() > 0) {
                setTags(appKey, serviceZone, request);
            } else {
                removeAllTags(appKey, serviceZone, request);
            }
        } else if (action.equals("ADD")) {
            addTags(appKey, serviceZone, request);
        } else if (action.equals("REMOVE")) {
            removeTags(appKey, serviceZone, request);
        } else if (action.equals("REMOVE_ALL")) {
            removeAllTags(appKey, serviceZone, request);
        } else {
            // Any other action string is rejected with 106 and no request.
            notifyResult(new PushResult(106, "Unknown user tag action."), null);
        }
    }

}
