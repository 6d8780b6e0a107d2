/*
 * A checked exception carrying only a message, so every caller of executePost must catch or
 * declare it.
 */
package com.dradebex.server;

/**
 * A request that did not get a usable reply. The message is the sentinel the request helpers
 * check, "SERVER_BAD_CONNECTION".
 */
public class ServerError extends Exception {

    public ServerError(String message) {
        super(message);
    }
}
