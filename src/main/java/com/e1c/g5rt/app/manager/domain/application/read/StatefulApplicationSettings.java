/*
 * Pairs application settings with an optional application state and start error. A mutable builder
 * collects a nested settings builder, the state and the error. isReadyToBeBuilt reports whether
 * they form a complete set, and build turns the nested builder into settings. createCopy branches
 * a builder by asking the nested builder for its own copy. Equality and hashing of built instances
 * use the settings and state, but not the error message.
 */
package com.e1c.g5rt.app.manager.domain.application.read;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5rt.app.manager.domain.application.ApplicationErrorMessage;
import com.e1c.g5rt.app.manager.domain.application.ApplicationSettings;
import com.e1c.g5rt.app.manager.domain.application.ApplicationStateType;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

import java.util.Objects;

/**
 * Настройки приложения, включая его статус.
 */
public final class StatefulApplicationSettings {

    private final ApplicationSettings settings;
    /**
     * Both may be null; build passes them through without checks.
     */
    private final @Nullable ApplicationStateType state;
    private final @Nullable ApplicationErrorMessage errorMessage;

    public static StatefulApplicationSettingsBuilder builder() {
        return new StatefulApplicationSettingsBuilder();
    }

    private StatefulApplicationSettings(
            ApplicationSettings settings,
            @Nullable ApplicationStateType state,
            @Nullable ApplicationErrorMessage errorMessage) {
        this.settings = settings;
        this.state = state;
        this.errorMessage = errorMessage;
    }

    /**
     * Настройки приложения
     * @return настройки приложения
     */
    public ApplicationSettings getSettings() {
        return settings;
    }

    /**
     * Статус приложения
     * @return статус приложения
     */
    public @Nullable ApplicationStateType getState() {
        return state;
    }

    /**
     * Текст ошибки старта
     * @return текст ошибки
     */
    public @Nullable ApplicationErrorMessage getErrorMessage() {
        return errorMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StatefulApplicationSettings that = (StatefulApplicationSettings) o;
        // errorMessage is left out, so two instances that differ only in their error text compare
        // equal.
        return state == that.state && settings.equals(that.settings);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps the equals and hashCode
        // contract.
        return Objects.hash(settings, state);
    }

    @Override
    public String toString() {
        return "StatefulApplicationSettings{" +
                "settings=" + settings +
                ", state=" + state +
                ", errorMessage=" + errorMessage +
                '}';
    }

    public static final class StatefulApplicationSettingsBuilder {

        /**
         * The wildcard lets any settings builder variant be held here. The field stays null until
         * setSettingsBuilder is called, and both build and getApplicationId need it set.
         */
        private ApplicationSettings.ApplicationSettingsBuilder<?> settingsBuilder;
        private ApplicationStateType stateType;
        private ApplicationErrorMessage errorMessage;

        public StatefulApplicationSettingsBuilder setSettingsBuilder(
                ApplicationSettings.ApplicationSettingsBuilder<?> settingsBuilder) {
            this.settingsBuilder = settingsBuilder;
            return this;
        }

        public StatefulApplicationSettingsBuilder setStateType(@Nullable ApplicationStateType stateType) {
            this.stateType = stateType;
            return this;
        }

        public StatefulApplicationSettingsBuilder setErrorMessage(@Nullable ApplicationErrorMessage errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public @Nullable ApplicationSettings.ApplicationSettingsBuilder<?> getSettingsBuilder() {
            return settingsBuilder;
        }

        public @Nullable ApplicationStateType getStateType() {
            return stateType;
        }

        public @Nullable ApplicationErrorMessage getErrorMessage() {
            return errorMessage;
        }

        /**
         * Takes the id from the nested builder; if none is set, it throws IllegalStateException
         * instead of returning null.
         */
        public @Nonnull G5ApplicationId getApplicationId() {
            if (settingsBuilder == null) {
                throw new IllegalStateException("Builder has no G5ApplicationId");
            }
            return settingsBuilder.getApplicationId();
        }

        public boolean isReadyToBeBuilt() {
            // Ready only when a nested builder exists and reports itself ready, and, if that
            // builder marks the application as externally available, a state is also set. Example:
            // externally available with a null stateType gives false; not externally available
            // with a null stateType gives true.
            return settingsBuilder != null                                      &&
                   settingsBuilder.isReadyToBeBuilt()                           &&
                   (!settingsBuilder.isExternalAvailable() || stateType != null);
        }

        /**
         * Copies the state and error references and asks the nested builder for its own copy;
         * later setter calls on the copy leave the source builder's fields untouched. A nested
         * builder must already be set.
         */
        public @Nonnull StatefulApplicationSettingsBuilder createCopy() {
            StatefulApplicationSettingsBuilder ret = new StatefulApplicationSettingsBuilder();
            ret.settingsBuilder = settingsBuilder.createCopy();
            ret.stateType = stateType;
            ret.errorMessage = errorMessage;
            return ret;
        }

        public StatefulApplicationSettings build() {
            // Only a missing nested builder is rejected here; call isReadyToBeBuilt first to also
            // check the nested builder's readiness and the state rule.
            if (settingsBuilder == null) {
                throw new IllegalArgumentException("ApplicationSettings has not been initialized.");
            }
            return new StatefulApplicationSettings(
                settingsBuilder.build(),
                stateType,
                errorMessage);
        }

        @Override
        public String toString() {
            // Prints the state and error first and the nested builder last, each in brackets.
            StringBuilder sb = new StringBuilder("StatefulApplicationSettingsBuilder [");
            sb.append("stateType=[").append(stateType).append(']');
            sb.append(", errorMessage=[").append(errorMessage).append(']');
            sb.append(", settingsBuilder=[").append(settingsBuilder).append(']');
            sb.append(']');
            return sb.toString();
        }
    }
}
