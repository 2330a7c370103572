/*
 * Each constant pairs a rule with a supplier of its localized action name; the rule decides which
 * application states allow the operation. The rule is either a fixed set of states, which the
 * first constructor wraps as a contains check, or a predicate given directly. canDoOperation
 * applies the rule to the current state.
 */
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.annotations.Nonnull;
import com.google.common.base.Preconditions;

import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

public enum AnsApplicationOperation {

	/**
	 * The answer comes from ApplicationStateType's own transition checks, so the operation is
	 * allowed whenever either a move to CONVERTING or a move to PRE_UPDATING is possible.
	 */
	CONVERT_AND_UPDATE_SILENT(
			s -> s.canMoveTo(ApplicationStateType.CONVERTING) ||
					s.canMoveTo(ApplicationStateType.PRE_UPDATING),
			IMessageList.Messages::convertAndUpdate
	),

	/**
	 * This constant and the five after it are allowed only in STOPPED or RUNNING; for example,
	 * WRITE_V8_URL gives true for STOPPED and false for any other state.
	 */
	WRITE_V8_URL(
			Set.of(ApplicationStateType.STOPPED, ApplicationStateType.RUNNING),
			IMessageList.Messages::writeV8Url
	),

	WRITE_API_CLIENT(
			Set.of(ApplicationStateType.STOPPED, ApplicationStateType.RUNNING),
			IMessageList.Messages::writeApiClinet
	),

	WRITE_USER_ACCESS_INFO(
			Set.of(ApplicationStateType.STOPPED, ApplicationStateType.RUNNING),
			IMessageList.Messages::writeUserAccessInfo
	),
	READ_USER_ACCESS_INFO(
			Set.of(ApplicationStateType.STOPPED, ApplicationStateType.RUNNING),
			IMessageList.Messages::readUserAccessInfo
	),

	WRITE_CONNECTION_SETTINGS(
			Set.of(ApplicationStateType.STOPPED, ApplicationStateType.RUNNING),
			IMessageList.Messages::writeConnectionSettings
	),

	READ_CONNECTION_SETTINGS(
			Set.of(ApplicationStateType.STOPPED, ApplicationStateType.RUNNING),
			IMessageList.Messages::readConnectionSettings
	);

	@Nonnull
	private final Function<ApplicationStateType, Boolean> canDo;
	@Nonnull
	private final Supplier<String> localizedActionName;

	AnsApplicationOperation(@Nonnull Set<ApplicationStateType> canDoFrom,
							@Nonnull Supplier<String> localizedActionName) {
		Preconditions.checkArgument(canDoFrom != null, "canDoFrom must not be null");

		// The method reference binds the set built by Set.of, whose contains throws
		// NullPointerException for null, so a null state fails for these constants.
		this.canDo = canDoFrom::contains;
		this.localizedActionName = localizedActionName;

	}

	AnsApplicationOperation(@Nonnull Function<ApplicationStateType, Boolean> canDo,
							@Nonnull Supplier<String> localizedActionName) {
		Preconditions.checkArgument(canDo != null, "canDo must not be null");

		this.canDo = canDo;
		this.localizedActionName = localizedActionName;
	}

	public boolean canDoOperation(ApplicationStateType current) {
		// The Boolean from the rule is unboxed here.
		return canDo.apply(current);
	}

	@Nonnull
	public Supplier<String> getLocalizedActionName() {
		// The supplier itself is returned, so the text is produced only when get is called.
		return localizedActionName;
	}

}
