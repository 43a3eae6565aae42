package com.pridalio.android.gamebase.auth;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.socket.GamebaseSocket;
import com.pridalio.android.gamebase.websocket.Response;
import com.pridalio.android.gamebase.websocket.ResponseCallback;

/**
 * Hands one gateway answer to an auth client's callback: on success the frame read as the result
 * type, on a refusal the server's error (Response.createException copies its extras, such as
 * banInfo, forcingMappingTicket or failTransferAccount), or the transport error as it came.
 */
public final class AuthResponseCallback<T> implements ResponseCallback {
    private final String domain;
    private final String api;
    private final Class<T> resultType;
    private final AuthResultCallback<T> callback;

    public AuthResponseCallback(final String domain, final String api, final Class<T> resultType, final AuthResultCallback<T> callback) {
        this.domain = domain;
        this.api = api;
        this.resultType = resultType;
        this.callback = callback;
    }

    @Override
    public void onResponse(final GamebaseSocket socket, final Response response, final GamebaseException exception) {
        if (exception != null) {
            callback.onFail(null, exception);
        } else if (response == null) {
            callback.onFail(null, GamebaseError.newErrorWithAppendMessage(domain, 3999, "'response' is null!"));
        } else if (!response.isSuccessful()) {
            callback.onFail(null, response.createException(domain, api));
        } else {
            callback.onSuccess(ValueObject.fromJson(response.getBody(), resultType));
        }
    }
}
