package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.chassis.gears.base.GearsPreconditions;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

import java.util.Objects;

/**
 * Immutable: every transition returns a new instance. The state may be null, so reads go through
 * one of two getters.
 */
public class ApplicationState {

	private final G5ApplicationId applicationId;
	private final ApplicationStateType state;

	@Nonnull
	public G5ApplicationId getApplicationId() {
		return applicationId;
	}

	/**
	 * Throws if the state is null; use getStateThatMayBeUnavailable where null is possible.
	 */
	@Nonnull
	public ApplicationStateType getState() {
		GearsPreconditions.checkState(state != null, "state must be not null");
		return state;
	}

	@Nullable
	public ApplicationStateType getStateThatMayBeUnavailable() {
		return state;
	}

	/**
	 * Neither argument is checked here, unlike in register.
	 */
	public ApplicationState(G5ApplicationId applicationId, ApplicationStateType state) {
		this.applicationId = applicationId;
		this.state = state;
	}

	@Nonnull
	public static ApplicationState register(G5ApplicationId applicationId) {
		GearsPreconditions.checkArgument(applicationId != null, "applicationId must not be null");
		return new ApplicationState(applicationId, ApplicationStateType.REGISTERED);
	}

	/**
	 * Only moves listed in ApplicationStateType are allowed; any other move throws the checked
	 * IllegalApplicationStateException.
	 */
	@Nonnull
	public ApplicationState nextState(ApplicationStateType next)
			throws IllegalApplicationStateException {
		GearsPreconditions.checkArgument(next != null, "next must not be null");
		if (state.canMoveTo(next)) {
			return new ApplicationState(applicationId, next);
		}
		throw new IllegalApplicationStateException(() -> IMessageList.Messages.cannotMoveState(applicationId, state,
				next));
	}

	/*** Вычисление нового состояния приложения при запуске менеджера приложений. */
	@Nonnull
	public ApplicationState nextStateOnStartUp() {
		// Each step goes through nextStateInternal. If a move is removed from the transition
		// table, start-up throws IllegalStateException here.
		switch (state) {
			// По сути переход в состояние INITIALIZATION_ERROR.
			case INITIALIZING:
				return nextStateInternal(ApplicationStateType.INITIALIZATION_ERROR);
			// По сути переход в состояние CONVERSION_ERROR.
			case CONVERTING:
				return nextStateInternal(ApplicationStateType.CONVERSION_ERROR);
			// По сути переход в состояние DELETE_ERROR.
			case DELETING:
				return nextStateInternal(ApplicationStateType.DELETE_ERROR);
			// Переход STOPPING --> STOPPED.
			case STOPPING:
				return nextStateInternal(ApplicationStateType.STOPPED);
			// Из RUNNING можно перейти на STOPPING и дальше на STOPPED, после чего выполняется переход в STARTING.
			case RUNNING:
				// предполагаем, что наш экземпляр был запущен. Нужно его остановить.
				return nextStateInternal(ApplicationStateType.STOPPING)
					.nextStateInternal(ApplicationStateType.STOPPED)
					.nextStateInternal(ApplicationStateType.STARTING);
			default:
				return this;
		}
	}

	/*** Вычисление нового состояния приложения при регистрации экземпляра приложений. */
	@Nonnull
	public ApplicationState nextStateOnRegister() {
		switch (state) {
			// По сути переход в состояние INITIALIZATION_ERROR.
			case INITIALIZING:
				return nextStateInternal(ApplicationStateType.INITIALIZATION_ERROR);
			// По сути переход в состояние CONVERSION_ERROR.
			case CONVERTING:
				return nextStateInternal(ApplicationStateType.CONVERSION_ERROR);
			// По сути переход в состояние DELETE_ERROR.
			case DELETING:
				return nextStateInternal(ApplicationStateType.DELETE_ERROR);
			// Переход STOPPING --> STOPPED.
			case STOPPING:
				return nextStateInternal(ApplicationStateType.STOPPED);
			// Unlike start-up, RUNNING and STARTING are set to STOPPED directly, without the table
			// check; RUNNING to STOPPED is not in the table.
			case RUNNING:
				// Наш экземпляр является остановленным
				return new ApplicationState(applicationId, ApplicationStateType.STOPPED);
			case STARTING:
				// Наш экземпляр является остановленным.
				return new ApplicationState(applicationId, ApplicationStateType.STOPPED);
			default:
				return this;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		ApplicationState that = (ApplicationState) o;
		return applicationId.equals(that.applicationId) && state == that.state;
	}

	@Override
	public int hashCode() {
		return Objects.hash(applicationId, state);
	}

	@Override
	public String toString() {
		return "ApplicationState{" + "applicationId=" + applicationId
				+ ", state=" + state + '}';
	}

	/**
	 * Same check as nextState, but it throws the unchecked IllegalStateException for the start-up
	 * and register paths.
	 */
	private ApplicationState nextStateInternal(ApplicationStateType next) {
		if (state.canMoveTo(next)) {
			return new ApplicationState(applicationId, next);
		}
		throw new IllegalStateException(IMessageList.Messages.cannotMoveState(applicationId, state, next));
	}
}
