package com.e1c.g5rt.app.manager.domain.application.read;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5rt.app.manager.domain.application.ApplicationErrorMessage;
import com.e1c.g5rt.app.manager.domain.application.ApplicationState;

import java.util.ArrayList;
import java.util.List;

/** Information about currently running {@link com.e1c.g5rt.app.manager.domain.application.Application}. */
public final class ApplicationExecutionInfo {
    private final ApplicationState state;
    /**
     * build leaves error and the task list unchecked; the task list stays empty unless
     * setLongOperationTasksStatus was called.
     */
    private final @Nullable ApplicationErrorMessage error;
    private final EsbInfo esbInfo;
    private final SchedulerInfo schedulerInfo;
    private final BackgroundJobInfo backgroundJobInfo;
    private final HttpApplicationInfo httpApplicationInfo;
    private final List<LongOperationTaskInfo> longOperationTasksStatus;

    /** Creates a new builder for {@link ApplicationExecutionInfo}. */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Reached only from Builder.build, after the non-null checks have passed.
     */
    private ApplicationExecutionInfo(Builder builder) {
        this.state = builder.state;
        this.error = builder.error;
        this.esbInfo = builder.esbInfo;
        this.schedulerInfo = builder.schedulerInfo;
        this.backgroundJobInfo = builder.backgroundJobInfo;
        this.httpApplicationInfo = builder.httpApplicationInfo;
        // Shares the builder's list; the setter always stores a fresh copy, so later setter calls
        // on the builder do not change instances built earlier.
        this.longOperationTasksStatus = builder.longOperationTasksStatus;
    }

    /**
     * Returns {@link ApplicationState} of an {@link com.e1c.g5rt.app.manager.domain.application.ApplicationInstance}
     * of application.
     */
    @Nonnull
    public ApplicationState getState() {
        return state;
    }

    /** Returns error info if execution state is an error. */
    @Nullable
    public ApplicationErrorMessage getError() {
        return error;
    }

    /** Returns info on schedule executor service. */
    @Nonnull
    public SchedulerInfo getSchedulerInfo() {
        return schedulerInfo;
    }

    /** Returns info on background job executor service. */
    @Nonnull
    public BackgroundJobInfo getBackgroundJobInfo() {
        return backgroundJobInfo;
    }

    /** Returns info on esb executor service. */
    @Nonnull
    public EsbInfo getEsbInfo() {
        return esbInfo;
    }

    /** Returns info on http application. */
    @Nonnull
    public HttpApplicationInfo getHttpApplicationInfo() {
        return httpApplicationInfo;
    }

    /** Returns list of {@link LongOperationTaskInfo}. */
    @Nonnull
    public List<LongOperationTaskInfo> getLongOperationTasksStatus() {
        return longOperationTasksStatus;
    }

    /** Builder of an {@link ApplicationExecutionInfo}. */
    public static final class Builder {
        private ApplicationState state;
        private @Nullable ApplicationErrorMessage error;
        private EsbInfo esbInfo;
        private SchedulerInfo schedulerInfo;
        private BackgroundJobInfo backgroundJobInfo;
        private HttpApplicationInfo httpApplicationInfo;
        private List<LongOperationTaskInfo> longOperationTasksStatus = new ArrayList<>();

        /**
         * Private; instances come only from builder().
         */
        private Builder() {
        }

        /** Sets {@link ApplicationState} of an {@link
         * com.e1c.g5rt.app.manager.domain.application.ApplicationInstance}
         * of application.
         */
        @Nonnull
        public Builder setApplicationState(ApplicationState applicationState) {
            this.state = applicationState;
            return this;
        }

        /** Sets application error message of the {@link
         * com.e1c.g5rt.app.manager.domain.application.ApplicationInstance}.
         *
         * @param errorMessage of the application (can be {@code null}).
         */
        @Nonnull
        public Builder setApplicationErrorMessage(ApplicationErrorMessage errorMessage) {
            this.error = errorMessage;
            return this;
        }

        /** Sets information on ESB. */
        @Nonnull
        public Builder setEsbInfo(EsbInfo esbInfo) {
            this.esbInfo = esbInfo;
            return this;
        }

        /** Sets information on scheduler. */
        @Nonnull
        public Builder setSchedulerInfo(SchedulerInfo schedulerInfo) {
            this.schedulerInfo = schedulerInfo;
            return this;
        }

        /** Sets information on background jobs. */
        @Nonnull
        public Builder setBackgroundJobInfo(BackgroundJobInfo backgroundJobInfo) {
            this.backgroundJobInfo = backgroundJobInfo;
            return this;
        }

        /** Sets information on HTTP-services. */
        @Nonnull
        public Builder setHttpApplicationInfo(HttpApplicationInfo httpApplicationInfo) {
            this.httpApplicationInfo = httpApplicationInfo;
            return this;
        }

        /** Sets information on long operations and their status. */
        @Nonnull
        public Builder setLongOperationTasksStatus(List<LongOperationTaskInfo> longOperationTasksStatus) {
            // Copied so that later changes to the caller's list do not show here; a null argument
            // throws NullPointerException from the ArrayList constructor.
            this.longOperationTasksStatus = new ArrayList<>(longOperationTasksStatus);
            return this;
        }

        /** Builds an {@link ApplicationExecutionInfo}. */
        @Nonnull
        public ApplicationExecutionInfo build() {
            // Checks run in field order, so only the first missing field is reported.
            if (state == null) {
                throw new IllegalArgumentException("state can't be null.");
            }

            if (esbInfo == null) {
                throw new IllegalArgumentException("esbInfo can't be null.");
            }

            if (schedulerInfo == null) {
                throw new IllegalArgumentException("schedulerInfo can't be null.");
            }

            if (backgroundJobInfo == null) {
                throw new IllegalArgumentException("backgroundJobInfo can't be null.");
            }

            if (httpApplicationInfo == null) {
                throw new IllegalArgumentException("httpApplicationInfo can't be null.");
            }

            // Setters can still be called afterwards; each build returns a new instance from the
            // current fields.
            return new ApplicationExecutionInfo(this);
        }
    }
}
