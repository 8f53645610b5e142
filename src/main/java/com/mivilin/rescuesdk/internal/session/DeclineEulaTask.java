/*
 * Sends one GET to the stored decline URL when execute runs; an IOException is swallowed, so a
 * failed request is neither retried nor reported.
 */
package com.mivilin.rescuesdk.internal.session;

import com.mivilin.rescuesdk.internal.comm.HttpRequest;

import java.io.IOException;

final class DeclineEulaTask {
    private final String declineUrl;
    private final HttpRequest httpRequest;

    public DeclineEulaTask(final String declineUrl, final HttpRequest httpRequest) {
        this.declineUrl = declineUrl;
        this.httpRequest = httpRequest;
    }

    public void execute() {
        try {
            httpRequest.get(declineUrl);
        } catch (final IOException e) {
            // No further handling to this error.
        }
    }
}
