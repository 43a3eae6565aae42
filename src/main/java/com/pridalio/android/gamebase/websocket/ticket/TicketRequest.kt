/*
 * Issues a short-term ticket over the websocket. TicketRequest puts userId in as a parameter and
 * purpose and expiresIn in as payload. requestTournamentTicket sends the request and suspends
 * until the response callback resumes it. It returns a pair in which the ticket or the error is
 * set, never both.
 */
package com.pridalio.android.gamebase.websocket.ticket

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.websocket.ResponseCallback
import com.pridalio.android.gamebase.websocket.WebSocketRequest
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

/**
 * File-private domain used on every error path of the ticket call. The same code, 8999, marks both
 * a null response and a parse failure.
 */
private const val DOMAIN = "com.pridalio.android.gamebase.websocket.ticket.TicketRequest"

/**
 * Asks the platform server for a short-lived ticket that lets a web page act for the logged-in
 * user, for one purpose and for expiresIn minutes.
 */
class TicketRequest(userId: String, purpose: String, expiresIn: Int) : WebSocketRequest(
    "gamebase",
    "issueShortTermTicket",
    GamebaseSystemInfo.getInstance().serverApiVersion,
    GamebaseSystemInfo.getInstance().appId,
    Gamebase.getAccessToken(),
    3
) {
    val requestName: String = "issueShortTermTicket"

    init {
        addParameter("userId", userId)
        addPayload("purpose", purpose)
        addPayload("expiresIn", expiresIn)
    }
}

/**
 * Sends a [TicketRequest] and gives the ticket from the response's "ticket" value, or the error.
 */
suspend fun requestTournamentTicket(
    webSocket: GamebaseWebSocket,
    userId: String,
    purpose: String,
    expiresIn: Int
): Pair<String?, GamebaseException?> = suspendCoroutine { continuation ->
    val request = TicketRequest(userId, purpose, expiresIn)
    // Outcomes are checked in order. A transport error comes first, then a missing response, then
    // a server failure converted under the request's name. Only a successful response is parsed.
    webSocket.send(request, ResponseCallback { _, response, error ->
        continuation.resume(
            when {
                error != null -> Pair(null, error)
                response == null ->
                    Pair(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 8999, "response is null"))
                !response.isSuccessful -> Pair(null, response.createException(DOMAIN, request.requestName))
                else -> try {
                    // Reparses the whole frame text. A missing "ticket" key throws here and
                    // becomes the error half of the pair instead of escaping the callback.
                    Pair(JSONObject(response.toString()).getString("ticket"), null)
                } catch (e: Exception) {
                    Pair(null, GamebaseError.newError(DOMAIN, 8999, e))
                }
            }
        )
    })
}
