package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.annotations.Nonnull;
import com.google.common.base.Preconditions;

import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * This class offers a list of embedded applications operations.
 */
public enum EmbeddedApplicationOperation {
    /**
     * Each operation is allowed exactly where the state type permits the move: CONVERTING for
     * conversion, DELETING for restore.
     */
    CONVERT_AND_UPDATE_SILENT(s -> s.canMoveTo(ApplicationStateType.CONVERTING),
            IMessageList.Messages::convertAndUpdate),
    RESTORE_FROM_SAFEPOINT(s -> s.canMoveTo(ApplicationStateType.DELETING), IMessageList.Messages::restoreFromSafepoint);

    @Nonnull
    private final Function<ApplicationStateType, Boolean> canDo;
    @Nonnull
    private final Supplier<String> localizedActionName;

    EmbeddedApplicationOperation(
            @Nonnull Set<ApplicationStateType> canDoFrom,
            @Nonnull Supplier<String> localizedActionName) {
        Preconditions.checkArgument(canDoFrom != null, "canDoFrom must not be null");
        // The operation is allowed only in the states contained in canDoFrom.
        this.canDo = canDoFrom::contains;
        this.localizedActionName = localizedActionName;
    }

    EmbeddedApplicationOperation(
            @Nonnull Function<ApplicationStateType, Boolean> canDo,
            @Nonnull Supplier<String> localizedActionName) {
        Preconditions.checkArgument(canDo != null, "canDo must not be null");
        this.canDo = canDo;
        this.localizedActionName = localizedActionName;
    }

    /**
     * Returns whether the operation can be done from the given state.
     *
     * @param current current state.
     * @return result.
     */
    public boolean canDoOperation(ApplicationStateType current) {
        // If canDo returns null, unboxing the result throws NullPointerException.
        return canDo.apply(current);
    }

    /**
     * Returns the supplier of the localized action name.
     *
     * @return localized action name supplier.
     */
    @Nonnull
    public Supplier<String> getLocalizedActionName() {
        return localizedActionName;
    }

}
