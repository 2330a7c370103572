package com.e1c.g5rt.app.manager.domain.application.read;

import com.e1c.annotations.Nonnull;

/** Information about active HTTP application requests.*/
public final class HttpApplicationInfo {
    private final boolean started;
    private final int httpRequestsInProgress;

    /** Creates a new instance of HTTP-application information.*/
    @Nonnull
    public static HttpApplicationInfo create(boolean hasStarted, int httpRequestsInProgress) {
        // Zero is allowed; only negative counts are rejected.
        if (httpRequestsInProgress < 0) {
            throw new IllegalArgumentException("requestsInProgress can't be negative.");
        }

        return new HttpApplicationInfo(hasStarted, httpRequestsInProgress);
    }

    private HttpApplicationInfo(boolean hasStarted, int httpRequestsInProgress) {
        this.started = hasStarted;
        this.httpRequestsInProgress = httpRequestsInProgress;
    }

    /** States of HTTP-applications. */
    public enum HttpApplicationState {
        /** Started. */
        STARTED,

        /**Requests are not allowed. */
        NO_NEW_REQUESTS_ALLOWED,

        /** Stopped. */
        STOPPED
    }

    /** Returns state of HTTP-application. */
    @Nonnull
    public HttpApplicationState getState() {
        // The state is derived, not stored. started gives STARTED whatever the count; not started
        // with 0 requests gives STOPPED; not started with, say, 3 requests gives
        // NO_NEW_REQUESTS_ALLOWED.
        if (started) {
            return HttpApplicationState.STARTED;
        }
        else if (httpRequestsInProgress == 0) {
            return HttpApplicationState.STOPPED;
        }

        return HttpApplicationState.NO_NEW_REQUESTS_ALLOWED;
    }

    /** Returns quantity of requests. */
    public int getHttpRequestsInProgress() {
        return httpRequestsInProgress;
    }
}
