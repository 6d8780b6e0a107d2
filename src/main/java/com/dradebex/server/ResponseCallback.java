package com.dradebex.server;

/**
 * Receives the outcome of a request helper in ServerRequests/ServerRequests2: the server's reply
 * arrives in onReply(String), a failure in onFailure(ServerError).
 */
public interface ResponseCallback {

    /** The server's reply (any text the helper did not turn into a dialog). */
    void onReply(String response);

    /** The request failed; error may be null. */
    void onFailure(ServerError error);
}
