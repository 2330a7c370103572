package com.e1c.g5rt.app.manager.domain.application.read;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;

/** Information about running (or not) tasks. */
public final class LongOperationTaskInfo {
    /**
     * Nothing here checks that operationId or area is unique.
     */
    private final String operationId;
    private final String area;
    private final String description;
    private final String clientOperationId;
    private final LongOperationTaskState state;

    /** Creates an instance of an information on long operation task.
     *
     * @param operationId unique (can't be neither {@code null} nor empty).
     * @param area unique (can't be neither {@code null} nor empty).
     * @param description (can't be neither {@code null} nor empty).
     * @param clientOperationId (can be {@code null} or empty).
     * @param state unique (can't be neither {@code null} nor empty).
     */
    @Nonnull
    public static LongOperationTaskInfo create(String operationId,
            String area,
            String description,
            @Nullable String clientOperationId,
            LongOperationTaskState state) {

        // isEmpty, not isBlank, so a whitespace-only value such as "  " passes these checks.
        if (operationId == null || operationId.isEmpty()) {
            throw new IllegalArgumentException("operationId can't be neither null nor empty.");
        }

        if (area == null || area.isEmpty()) {
            throw new IllegalArgumentException("area can't be neither null nor empty.");
        }

        if (description == null || description.isEmpty()) {
            throw new IllegalArgumentException("description can't be neither null nor empty.");
        }

        // state is only checked for null.
        if (state == null) {
            throw new IllegalArgumentException("state can't be neither null nor empty.");
        }

        // clientOperationId is not checked, so null and empty values are stored as given.
        return new LongOperationTaskInfo(operationId, area, description, clientOperationId, state);
    }

    /**
     * Private, so every instance passes the checks in create.
     */
    private LongOperationTaskInfo(String operationId,
            String area,
            String description,
            @Nullable String clientOperationId,
            LongOperationTaskState state) {
        this.operationId = operationId;
        this.area = area;
        this.description = description;
        this.clientOperationId = clientOperationId;
        this.state = state;
    }

    /** States of long running tasks. */
    public enum LongOperationTaskState {
        /** Cancelled. */
        CANCELLED,

        /** Failed. */
        FAILED,

        /** Done. */
        DONE,

        /** In progress. */
        IN_PROGRESS
    }

    /** Returns unique operation ID. */
    @Nonnull
    public String getOperationId() {
        return operationId;
    }

    /** Returns unique area. */
    @Nonnull
    public String getArea() {
        return area;
    }

    /** Returns task description. */
    @Nonnull
    public String getDescription() {
        return description;
    }

    /** Returns task client operation ID. */
    @Nullable
    public String getClientOperationId() {
        return clientOperationId;
    }

    /** Returns task state. */
    @Nonnull
    public LongOperationTaskState getState() {
        return state;
    }
}
