/*
 * Sends account withdrawal, temporary-withdrawal and temporary-withdrawal cancellation requests
 * over a shared GamebaseWebSocket, and reports each outcome through a caller-supplied callback.
 * Every request is built from the user id and access token passed in, plus the server API version
 * and app id fixed at construction. Each response handler checks, in order, for a transport error,
 * a null response and the server's result. Every path through a handler ends in exactly one onFail
 * or onSuccess call. Nothing is returned directly to the caller.
 */
package com.pridalio.android.gamebase.auth.withdrawal;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.request.CancelTemporaryWithdrawalRequest;
import com.pridalio.android.gamebase.auth.request.RequestTemporaryWithdrawalRequest;
import com.pridalio.android.gamebase.auth.request.WithdrawRequest;
import com.pridalio.android.gamebase.auth.withdraw.TemporaryWithdrawalClient;
import com.pridalio.android.gamebase.auth.withdraw.WithdrawClient;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.socket.GamebaseSocket;
import com.pridalio.android.gamebase.websocket.Response;
import com.pridalio.android.gamebase.websocket.ResponseCallback;

/**
 * Handle user withdrawal and temporary
 * withdrawal.
 */
public class AuthWithdraw implements WithdrawClient, TemporaryWithdrawalClient {

    public static final String CLASS_NAME = "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw";

    public static final String TAG = "AuthWithdraw";

    private final GamebaseWebSocket webSocket;
    /**
     * serverApiVersion and appId are passed unchanged into every request this class builds.
     */
    private final String serverApiVersion;
    private final String appId;

    public AuthWithdraw(final GamebaseWebSocket gamebaseWebSocket, final String serverApiVersion, final String appId) {
        this.webSocket = gamebaseWebSocket;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    /**
     * Only userId goes through Validate.checkNotNull before sending; accessToken is passed on
     * unchecked.
     */
    @Override
    public void withdraw(final String userId, final String accessToken, final WithdrawCallback callback) {
        Logger.d(TAG, "requestWithdraw()");

        Validate.checkNotNull(userId, "userId");

        final WithdrawRequest request = new WithdrawRequest(userId, accessToken, serverApiVersion, appId);

        // Send request.
        webSocket.send(request, new ResponseCallback() {
            @Override
            public void onResponse(final GamebaseSocket gamebaseSocket, final Response response, final GamebaseException error) {
                // Check socket created successfully.
                if (error != null) {
                    // Any non-null error fails here, whereas the other two methods leave that
                    // decision to Gamebase.isSuccess(error).
                    callback.onFail(error);
                    return;
                }

				// -4100401 is also treated as success.
                if (response == null) {
                    // 3999 is the code this class uses for every locally detected bad response,
                    // with a message naming the problem appended.
                    callback.onFail(GamebaseError.newErrorWithAppendMessage(
                            CLASS_NAME, 3999, "'response' is null!"));
                    return;
                }

                // Any other non-successful code is turned into an error by Response.createException.
                final boolean isSuccess = response.isSuccessful()|| -4100401 == response.getCode();


                // Check response result.
                if (isSuccess == false) {
                    // Reached only when the server reports failure with a code other than
                    // -4100401. A response with code -4100401 skips this block and ends in
                    // onSuccess even if isSuccessful is false.
                    Logger.v(TAG, "Request withdraw failed (" + response.getBody() + ")");


                    // Parse error code and message.
                    final GamebaseException ex =
                            response.createException(CLASS_NAME, "withdraw");

                    callback.onFail(ex);
                    return;
                }

                // Success
                Logger.d(TAG, "Request withdraw successful");

                // Withdrawal success carries no data, so the response body is never parsed on this
                // path.
                callback.onSuccess();
            }
        });
    }

    //cancel	
	@Override
    public void cancelTemporaryWithdrawal(final String userId, final String accessToken, final CancelTemporaryWithdrawalCallback callback) {
		// Unlike withdraw, userId is not validated here before the request is built.
		Logger.d(TAG, "cancelTemporaryWithdrawal()");

        final CancelTemporaryWithdrawalRequest request = new CancelTemporaryWithdrawalRequest(userId, accessToken, serverApiVersion, appId);

        // Send request.
        webSocket.send(request, new ResponseCallback() {
            @Override
            public void onResponse(final GamebaseSocket gamebaseSocket, final Response response, final GamebaseException error) {
            	  // Check socket created successfully.
                if (!Gamebase.isSuccess(error)) {
                    // Whatever error object Gamebase.isSuccess rejects is passed unchanged to
                    // onFail.
                    callback.onFail(error);
                    return;
                }

                if (response == null) {
                    callback.onFail(GamebaseError.newErrorWithAppendMessage(
                            CLASS_NAME, 3999, "'response' is null!"));
                    return;
                }
				
				// Check response result.
                if (response.isSuccessful()) {
                	Logger.d(TAG, "Cancel temporary withdrawal successful");
                	// Cancellation success carries no data back; the body is not parsed.
                	callback.onSuccess();
                	return;
				}
				
				 // Server failures are turned into a GamebaseException by Response.createException, using
				 // the response's code and body.
				 Logger.w(TAG, "Cancel temporary withdrawal failed (" + response.getBody() + ")");
            	// Parse error code and message.
                final GamebaseException ex =
                        response.createException(CLASS_NAME, "withdraw");
                

				// createException gets "withdraw" as its second argument here as well, so
				// cancellation failures carry the same name as withdrawal failures.
				callback.onFail(ex);
            }
        });     
    }
	
	//request
	@Override
    public void requestTemporaryWithdrawal(final String userId, final String accessToken, final RequestTemporaryWithdrawalCallback callback){	
    	Logger.d(TAG, "requestTemporaryWithdrawal()");
	
		final RequestTemporaryWithdrawalRequest request = new RequestTemporaryWithdrawalRequest(userId, accessToken, serverApiVersion, appId);

		// Send request.
        webSocket.send(request, new ResponseCallback() {
            @Override
            public void onResponse(final GamebaseSocket gamebaseSocket, final Response response, final GamebaseException error) {
            	// Check socket created successfully.
                if (!Gamebase.isSuccess(error)) {
                    callback.onFail(error);
                    return;
                }
                
                if (response == null) {
                    callback.onFail(GamebaseError.newErrorWithAppendMessage(
                            CLASS_NAME, 3999, "'response' is null!"));
                    return;
                }
				
				// Check response is successful.
                if (response.isSuccessful()) {	
					// A parse exception is only logged at verbose level and leaves authToken null.
					// That sends control to the 3999 failure below instead of throwing out of the
					// callback.
					AuthToken authToken = null;
                    try {
                    	authToken = ValueObject.fromJson(response.getBody(), AuthToken.class);
                    } catch(Exception e) {
                    	Logger.v(TAG, e.getMessage());
                    }

                    // Success needs both a parsed token and non-null temporary withdrawal info.
                    // Only that info object, not the whole token, is handed to the caller.
                    if (authToken != null && authToken.getTemporaryWithdrawalInfo() != null) {
                        // Notify to Caller.
                        Logger.d(TAG, "Request temporary withdrawal successful");
                        
                        callback.onSuccess(authToken.getTemporaryWithdrawalInfo());
                        return;
                    }
            		
					// A response the server marked successful but without usable info is still
					// reported as a failure, with response.toString() appended to the message.
					callback.onFail(GamebaseError.newErrorWithAppendMessage(
                            CLASS_NAME, 3999, "Failed to get TemporaryWithdrawalInfo from response : " + response.toString()));
                    return;
				}
				
				Logger.w(TAG, "Request temporary withdrawal failed (" + response.getBody() + ")");
				// Parse error code and message.
                final GamebaseException ex =
                        response.createException(CLASS_NAME, "withdraw");
                
				callback.onFail(ex);
			}
		});	
    }
}
