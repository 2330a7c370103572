package com.e1c.g5rt.app.manager.domain.application.read;

import com.e1c.annotations.Nonnull;

/** Information on background jobs. */
public final class BackgroundJobInfo {

    private final int backgroundJobRequestsInProgress;

    /**
     * Creates an instance of an information on background jobs.
     * @param backgroundJobRequestsInProgress requests in progress (can't be negative).
     */
    @Nonnull
    public static BackgroundJobInfo create(int backgroundJobRequestsInProgress) {
        // Zero is allowed; only negative counts are rejected.
        if (backgroundJobRequestsInProgress < 0) {
            throw new IllegalArgumentException("backgroundJobRequestsInProgress can't be negative.");
        }

        return new BackgroundJobInfo(backgroundJobRequestsInProgress);
    }

    /**
     * Private, so every instance passes the check in create.
     */
    private BackgroundJobInfo(int backgroundJobRequestsInProgress) {
        this.backgroundJobRequestsInProgress = backgroundJobRequestsInProgress;
    }

    /** Returns quantity of background jobs. */
    public int getBackgroundJobRequestsInProgress() {
        return backgroundJobRequestsInProgress;
    }
}
