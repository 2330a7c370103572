package com.e1c.g5rt.app.manager.domain.application.read;

import com.e1c.annotations.Nonnull;

/** Information about bus. */
public final class EsbInfo {
    private final EsbState state;
    private final int esbRequestsInProgress;

    /** Creates a new instance of ESB information. */
    @Nonnull
    public static EsbInfo create(EsbState state, int esbRequestsInProgress) {
        // The constructor is private, so getState never returns null and the count is never
        // negative.
        if (state == null) {
            throw new IllegalArgumentException("state must not be null.");
        }

        // Zero is allowed and means no request in progress.
        if (esbRequestsInProgress < 0) {
            throw new IllegalArgumentException("esbRequestsInProgress can't be negative.");
        }

        return new EsbInfo(state, esbRequestsInProgress);
    }

    private EsbInfo(EsbState state, int esbRequestsInProgress) {
        this.state = state;
        this.esbRequestsInProgress = esbRequestsInProgress;
    }

    /** States of ESB. */
    public enum EsbState {
        /** Started. */
        STARTED,

        /** Stopped. */
        STOPPED,

        /** Suspended. */
        SUSPENDED
    }

    /** Returns state of the ESB. */
    @Nonnull
    public EsbState getState() {
        return state;
    }

    /** Returns quantity of ESB requests. */
    public int getEsbRequestsInProgress() {
        return esbRequestsInProgress;
    }
}
