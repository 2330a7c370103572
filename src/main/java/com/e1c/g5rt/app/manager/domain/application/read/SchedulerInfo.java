/*
 * Wraps the scheduler state, STARTED or STOPPED; because create rejects null, every instance holds
 * one of those two values.
 */
package com.e1c.g5rt.app.manager.domain.application.read;

import com.e1c.annotations.Nonnull;

public final class SchedulerInfo {
    private final SchedulerState state;

    public static @Nonnull SchedulerInfo create(SchedulerState state) {
        // A null state fails with IllegalArgumentException before any instance is created.
        if (state == null) {
            throw new IllegalArgumentException("state must not be null.");
        }
        return new SchedulerInfo(state);
    }

    private SchedulerInfo(SchedulerState state) {
        this.state = state;
    }

    /**
     * Текущее состояние управляющей подсистемы приложения
     * @return текущее состояние управляющей подсистемы приложения
     */
    public @Nonnull SchedulerState getState() {
        return state;
    }

    /**
     * Состояние сервиса-контейнера приложений
     */
    public enum SchedulerState {
        /**
         * Запущен
         */
        STARTED,
        /**
         * Остановлен
         */
        STOPPED
    }
}
