/*
 * Lists the application lifecycle states and which state may follow each one. The static block
 * fills every constant's successor set once, when the class is initialized. canMoveTo then only
 * looks a move up in that set. ApplicationState relies on this to allow or reject its transitions.
 */
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.chassis.gears.base.GearsPreconditions;

import java.util.HashSet;
import java.util.Set;

/*** Состояния приложения. Зарегистрирован, остановлен, etc. */
public enum ApplicationStateType {
	REGISTERED,
	INITIALIZING,
	INITIALIZATION_ERROR,
	STOPPED,
	CONVERTING,
	CONVERSION_ERROR,
	PRE_UPDATING,
	UPDATING,
	POST_UPDATING,
	UPDATE_ERROR,
	DYNAMIC_UPDATE,
	STARTING,
	RUNNING,
	STOPPING,
	DELETING,
	DELETE_ERROR,
	/**
	 * DELETED is never given successors, so canMoveTo returns false for it whatever the target.
	 */
	DELETED;

	static {
		// The block runs after all constants are constructed, so each nextState set already
		// exists. No state lists itself, so a move to the same state is refused: STOPPED may go to
		// STARTING, but not to STOPPED.
		REGISTERED.nextState(INITIALIZING, DELETING);
		INITIALIZING.nextState(INITIALIZATION_ERROR, STOPPED, PRE_UPDATING, UPDATE_ERROR);
		INITIALIZATION_ERROR.nextState(DELETING, INITIALIZING);
		STOPPED.nextState(DELETING, PRE_UPDATING, CONVERTING, STARTING);
		CONVERTING.nextState(CONVERSION_ERROR, STOPPED);
		CONVERSION_ERROR.nextState(DELETING, CONVERTING);
		PRE_UPDATING.nextState(UPDATING, UPDATE_ERROR, STOPPED);
		UPDATING.nextState(STOPPED, UPDATE_ERROR, POST_UPDATING);
		POST_UPDATING.nextState(UPDATE_ERROR, STOPPED);
		UPDATE_ERROR.nextState(DELETING, PRE_UPDATING, POST_UPDATING);
		DYNAMIC_UPDATE.nextState(STOPPED, RUNNING, UPDATE_ERROR);
		STARTING.nextState(STOPPING, RUNNING, STOPPED);
		RUNNING.nextState(STOPPING, DYNAMIC_UPDATE);
		STOPPING.nextState(STOPPED);
		DELETING.nextState(DELETE_ERROR, DELETED);
		DELETE_ERROR.nextState(DELETING);
	}

	/**
	 * Each constant gets its own set. It is changed only by the static block.
	 */
	private final Set<ApplicationStateType> nextState = new HashSet<>();

	public boolean canMoveTo(ApplicationStateType next) {
		GearsPreconditions.checkArgument(next != null, "next must not be null");
		return nextState.contains(next);
	}

	/**
	 * Set.of throws on a duplicate or null element, so listing a successor twice in one call makes
	 * class initialization fail.
	 */
	private void nextState(ApplicationStateType... nextState) {
		this.nextState.addAll(Set.of(nextState));
	}
}
