/*
 * Defines, for each application operation, which current application states allow it and how to
 * get its localized action name. Each constant is built by one of two constructors. One takes a
 * fixed set of allowed states and turns it into a membership test. The other takes a custom
 * predicate, which often delegates to ApplicationStateType.canMoveTo for the state the operation
 * would enter. Callers pass the current state to canDoOperation and read user-facing text through
 * getLocalizedActionName. The enum holds no mutable state.
 */
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.annotations.Nonnull;
import static com.e1c.g5rt.app.manager.domain.application.IMessageList.Messages;
import com.google.common.base.Preconditions;

import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

public enum ApplicationOperation {

    /**
     * Application creating operations
     */
    CREATE(state -> {
        // Checking CREATE against any state, even null, throws IllegalStateException instead of
        // returning false, so asking about an existing application surfaces as an exception rather
        // than a plain refusal.
        throw new IllegalStateException("Cannot create existing application.");
    }, Messages::create),
    IMPORT(state -> {
        // Same as CREATE: every check throws IllegalStateException.
        throw new IllegalStateException("Cannot import existing application.");
    }, Messages::importApp),
    /**
     * Allowed from every state except the three listed; for example STOPPED passes and
     * INITIALIZING is refused. The set is rebuilt on each call.
     */
    REGISTER(state -> !Set.of(ApplicationStateType.REGISTERED,
                    ApplicationStateType.INITIALIZING,
                    ApplicationStateType.INITIALIZATION_ERROR).contains(state),
                    Messages::register),
    /**
     * Uses the same test as DELETE, so it is allowed whenever the current state may move to
     * DELETING.
     */
    RESTORE_FROM_SAFEPOINT(state -> state.canMoveTo(ApplicationStateType.DELETING), Messages::restoreFromSafepoint),

    /**
     * Application operation operations
     */
    START(state -> state.canMoveTo(ApplicationStateType.STARTING), Messages::start),
    STOP(state -> state.canMoveTo(ApplicationStateType.STOPPING), Messages::stop),
    /**
     * Unlike STOP, this also passes while the state is already STOPPING, so a fast stop can follow
     * a regular stop that is still in progress.
     */
    STOP_FAST(state -> state == ApplicationStateType.STOPPING
            || state.canMoveTo(ApplicationStateType.STOPPING), Messages::stopFast),
    CONVERT(state -> state.canMoveTo(ApplicationStateType.CONVERTING), Messages::convert),
    UPDATE(state -> state.canMoveTo(ApplicationStateType.PRE_UPDATING), Messages::update),
    /**
     * Only these two states pass; UPDATE_ERROR is refused here but accepted by COMPLETE_UPDATE.
     */
    ROLLBACK_UPDATE(state -> state == ApplicationStateType.UPDATING
            || state == ApplicationStateType.POST_UPDATING, Messages::rollbackUpdate),
    /**
     * Accepts UPDATE_ERROR and POST_UPDATING, while UPDATING itself is refused, the reverse of
     * ROLLBACK_UPDATE on that point.
     */
    COMPLETE_UPDATE(state -> state == ApplicationStateType.UPDATE_ERROR
            || state == ApplicationStateType.POST_UPDATING, Messages::completeUpdate),
    CANCEL_UPDATE(Set.of(ApplicationStateType.RUNNING), Messages::cancelUpdate),
    EXPORT(Set.of(ApplicationStateType.STOPPED), Messages::export),
    EXPORT_PROJECT(Set.of(ApplicationStateType.STOPPED,
            ApplicationStateType.RUNNING), Messages::exportProject),
    MAKE_SAFEPOINT(Set.of(ApplicationStateType.STOPPED), Messages::makeSafepoint),
    DELETE(state -> state.canMoveTo(ApplicationStateType.DELETING), Messages::delete),
    UNREGISTER(Set.of(ApplicationStateType.STOPPED,
                    ApplicationStateType.CONVERSION_ERROR,
                    ApplicationStateType.UPDATE_ERROR), Messages::unregister),

    /*
      Application properties operations
     */
    SET_DESCRIPTION(state -> Boolean.TRUE, Messages::setDesc),
    SET_PERMISSIONS(Set.of(ApplicationStateType.STOPPED,
                    ApplicationStateType.RUNNING), Messages::setPermissions),
    /**
     * Always-true predicates like this one ignore their argument, so they pass for every state,
     * null included.
     */
    SET_DEFAULT_LOCALE(state -> Boolean.TRUE, Messages::setDefaultLocale),
    SET_DISPLAY_NAME(state -> Boolean.TRUE, Messages::setDisplayName),
    SET_PUBLICATION_URI(Set.of(ApplicationStateType.STOPPED), Messages::setPublicationUri),
    SET_DEVELOPMENT_MODE(Set.of(ApplicationStateType.STOPPED), Messages::setDevelopmentMode),
    RECOMPUTE_ACCESS_CONTROL(Set.of(ApplicationStateType.STOPPED,
            ApplicationStateType.RUNNING), Messages::recomputeAccessControl),
    ENABLE_AUTOSTARTING_SCHEDULED_JOBS(Set.of(ApplicationStateType.STOPPED,
            ApplicationStateType.RUNNING), Messages::enableAutoScheduledJobs),
    DISABLE_AUTOSTARTING_SCHEDULED_JOBS(Set.of(ApplicationStateType.STOPPED,
            ApplicationStateType.RUNNING), Messages::disableAutoScheduledJobs),
    ENABLE_AUTOSTARTING_ESB(Set.of(ApplicationStateType.STOPPED,
            ApplicationStateType.RUNNING), Messages::enableAutoEsb),
    DISABLE_AUTOSTARTING_ESB(Set.of(ApplicationStateType.STOPPED,
            ApplicationStateType.RUNNING), Messages::disableAutoEsb),
    RETRY_INITIALIZATION(state -> state.canMoveTo(ApplicationStateType.INITIALIZING), Messages::retryInit),

    /**
     * Shares UPDATE's test and is allowed whenever PRE_UPDATING is reachable from the current
     * state.
     */
    REAPPLY(state -> state.canMoveTo(ApplicationStateType.PRE_UPDATING), Messages::reapply),
    PREPARE_UPDATE(Set.of(ApplicationStateType.RUNNING, ApplicationStateType.STOPPED), Messages::prepare),
    START_DYNAMIC_UPDATE(Set.of(ApplicationStateType.RUNNING), Messages::dynamicUpdate),
    /**
     * Only DYNAMIC_UPDATE passes, which pairs with START_DYNAMIC_UPDATE requiring RUNNING.
     */
    FINISH_DYNAMIC_UPDATE(Set.of(ApplicationStateType.DYNAMIC_UPDATE), Messages::finishDynamicUpdate),
    SET_MAX_UPLOAD_SIZE(state -> Boolean.TRUE, Messages::setMaxUploadSize),
    SET_ANONYMOUS_USER_DATA_UPLOAD_PERMISSION(state -> Boolean.TRUE,
            Messages::setAnonymousUserDataUploadPermission),
    BINARY_GC(Set.of(ApplicationStateType.STOPPED, ApplicationStateType.RUNNING),
              Messages::binaryGc),
    BINARY_REORGANIZE(Set.of(ApplicationStateType.STOPPED,
                    ApplicationStateType.RUNNING), Messages::binaryReorganize),
    BINARY_GET_SIZE(Set.of(ApplicationStateType.STOPPED,
                    ApplicationStateType.RUNNING), Messages::binaryGetSize),
    CONNECT_USER(Set.of(ApplicationStateType.RUNNING), Messages::connect),
    DISCONNECT_USER(Set.of(ApplicationStateType.RUNNING), Messages::disconnect),
    RECONNECT_USER(Set.of(ApplicationStateType.RUNNING), Messages::reconnect),
    SET_USER_ADMIN(Set.of(ApplicationStateType.RUNNING), Messages::setAdmin),
    CONNECT_STORAGE(Set.of(ApplicationStateType.STOPPED, ApplicationStateType.RUNNING),
            Messages::connectStorage),
    DISCONNECT_STORAGE(Set.of(ApplicationStateType.STOPPED, ApplicationStateType.RUNNING),
            Messages::disconnectStorage),
    SET_DEFAULT_STORAGE(Set.of(ApplicationStateType.STOPPED, ApplicationStateType.RUNNING),
            Messages::setDefaultStorage),
    APPLY_DATABASE_SETTINGS(Set.of(ApplicationStateType.STOPPED), Messages::applyDatabaseSettings),
    CONNECT_USER_LISTS(Set.of(ApplicationStateType.RUNNING, ApplicationStateType.STOPPED),
            Messages::connectLists),
    DISCONNECT_USER_LISTS(Set.of(ApplicationStateType.RUNNING, ApplicationStateType.STOPPED),
            Messages::disconnectLists),
    SCHEDULED_JOB_CLEAN(Set.of(ApplicationStateType.RUNNING), Messages::cleanScheduledJob),
    GET_CONNECTED_USERS(Set.of(ApplicationStateType.RUNNING,
            ApplicationStateType.STOPPED), Messages::getConnectedUsers),
    MODIFY_CLAIMS(Set.of(ApplicationStateType.RUNNING), Messages::modifyClaims),
    SET_DEFAULT_USER_LIST(Set.of(ApplicationStateType.RUNNING,
            ApplicationStateType.STOPPED), Messages::setDefaultList),
    SET_OPTION_CONNECT_ON_LOGIN(Set.of(ApplicationStateType.RUNNING,
            ApplicationStateType.STOPPED), Messages::setConnectOnLogin),
    EVENTLOG_SHRINK(Set.of(ApplicationStateType.RUNNING), Messages::eventlogShrinkStart),
    EVENTLOG_SHRINK_SETTINGS_GET(Set.of(ApplicationStateType.RUNNING,
            ApplicationStateType.STOPPED), Messages::eventlogShrinkSettingsGet),
    EVENTLOG_SHRINK_SETTINGS_SET(Set.of(ApplicationStateType.RUNNING,
            ApplicationStateType.STOPPED), Messages::eventlogShrinkSettingsSet),
    READ_METADATA_INFO(Set.of(ApplicationStateType.STOPPED,
            ApplicationStateType.RUNNING), Messages::readApplicationProjectInfo),
    EVENTLOG_TRIM(Set.of(ApplicationStateType.RUNNING), Messages::eventlogTrimStart),
    EVENTLOG_EXPORT_RANGE(Set.of(ApplicationStateType.RUNNING), Messages::eventlogListStart),
    SET_DEBUG_ENABLED(Set.of(ApplicationStateType.RUNNING,
            ApplicationStateType.STOPPED), Messages::setDebugEnabled),
    SET_ALLOWED_AUTHS(Set.of(ApplicationStateType.RUNNING,
            ApplicationStateType.STOPPED), Messages::setAllowedAuths),
    PULT_STATISTICS(Set.of(ApplicationStateType.RUNNING,
            ApplicationStateType.STOPPED), Messages::pultStatistics);

    /**
     * Predicate over the current state. It is typed Boolean rather than boolean, so canDoOperation
     * unboxes whatever it returns.
     */
    @Nonnull
    private final Function<ApplicationStateType, Boolean> canDo;
    /**
     * Each get() calls the referenced Messages method again, so the text is produced on every
     * request, not when the enum loads.
     */
    @Nonnull
    private final Supplier<String> localizedActionName;

    /**
     * Turns the allowed set into a membership test. Sets from Set.of reject contains(null) with
     * NullPointerException, so for these constants canDoOperation(null) throws.
     */
    ApplicationOperation(@Nonnull Set<ApplicationStateType> canDoFrom,
            @Nonnull Supplier<String> localizedActionName) {
        // Fails with IllegalArgumentException before the method reference is bound to a null
        // receiver; any failure here aborts initialization of the whole enum class.
        Preconditions.checkArgument(canDoFrom != null, "canDoFrom must not be null");
        this.canDo = canDoFrom::contains;
        this.localizedActionName = localizedActionName;
    }

    /**
     * Accepts an arbitrary predicate; neither constructor checks localizedActionName for null.
     */
    ApplicationOperation(@Nonnull Function<ApplicationStateType, Boolean> canDo,
            @Nonnull Supplier<String> localizedActionName) {
        Preconditions.checkArgument(canDo != null, "canDo must not be null");
        this.canDo = canDo;
        this.localizedActionName = localizedActionName;
    }

    /**
     * Behaviour on null depends on how the constant was built: always-true constants return true,
     * equality-only tests such as ROLLBACK_UPDATE return false, and set or canMoveTo tests throw
     * NullPointerException. Example: STOP_FAST with STOPPING returns true from the first
     * comparison without calling canMoveTo.
     */
    public boolean canDoOperation(ApplicationStateType current) {
        return canDo.apply(current);
    }

    @Nonnull
    public Supplier<String> getLocalizedActionName() {
        return localizedActionName;
    }

}
