/*
 * Checks the application state machine: which moves ApplicationStateType allows, how a refused
 * move is reported, and where unfinished states settle after a start-up or a re-registration. A
 * refused move throws and leaves the state as it was, and the message names the application and
 * both states in English and Russian.
 */
package com.e1c.g5rt.app.manager.domain.application;

import static com.e1c.g5rt.app.manager.domain.application.ApplicationStateType.*;
import static com.e1c.g5rt.app.manager.domain.application.Fixtures.APP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ApplicationStateTest {

    @Test
    void refusedMoveNamesApplicationAndBothStatesInBothLanguages() {
        // register starts at REGISTERED, and the table below allows REGISTERED to INITIALIZING and
        // then INITIALIZING to STOPPED.
        ApplicationState stopped = ApplicationState.register(APP)
                .nextState(INITIALIZING)
                .nextState(STOPPED);

        // STOPPED has no move to DELETED; the table only lets it reach deletion through DELETING.
        IllegalApplicationStateException e = assertThrows(IllegalApplicationStateException.class,
                () -> stopped.nextState(DELETED));
        ApplicationErrorMessage message = ApplicationErrorMessage.fromLocalizedException(APP, e);

        assertEquals("Application \"app1\" cannot be moved from state \"STOPPED\" to state \"DELETED\".",
                message.getEnMessage());
        assertEquals("Приложение \"app1\" не может быть переведено из состояния \"STOPPED\" в состояние \"DELETED\".",
                message.getRuMessage());
        assertEquals(new ApplicationState(APP, STOPPED), stopped);
    }

    @Test
    void transitionTable() {
        // One row per enum constant in declaration order, each listing its reachable states also
        // in declaration order, because the stream below filters values() in that order; adding or
        // reordering a constant changes this text. DELETED has no way out.
        String table = String.join("\n",
                "REGISTERED [INITIALIZING, DELETING]",
                "INITIALIZING [INITIALIZATION_ERROR, STOPPED, PRE_UPDATING, UPDATE_ERROR]",
                "INITIALIZATION_ERROR [INITIALIZING, DELETING]",
                "STOPPED [CONVERTING, PRE_UPDATING, STARTING, DELETING]",
                "CONVERTING [STOPPED, CONVERSION_ERROR]",
                "CONVERSION_ERROR [CONVERTING, DELETING]",
                "PRE_UPDATING [STOPPED, UPDATING, UPDATE_ERROR]",
                "UPDATING [STOPPED, POST_UPDATING, UPDATE_ERROR]",
                "POST_UPDATING [STOPPED, UPDATE_ERROR]",
                "UPDATE_ERROR [PRE_UPDATING, POST_UPDATING, DELETING]",
                "DYNAMIC_UPDATE [STOPPED, UPDATE_ERROR, RUNNING]",
                "STARTING [STOPPED, RUNNING, STOPPING]",
                "RUNNING [DYNAMIC_UPDATE, STOPPING]",
                "STOPPING [STOPPED]",
                "DELETING [DELETE_ERROR, DELETED]",
                "DELETE_ERROR [DELETING]",
                "DELETED []");
        // Arrays.toString on the filtered array gives the bracketed, comma-separated form of the
        // expected text, e.g. "[INITIALIZING, DELETING]" for REGISTERED.
        assertEquals(table, Arrays.stream(ApplicationStateType.values())
                .map(from -> from + " " + Arrays.toString(
                        Arrays.stream(ApplicationStateType.values()).filter(from::canMoveTo).toArray()))
                .collect(Collectors.joining("\n")));
        assertThrows(IllegalArgumentException.class, () -> ApplicationState.register(null));
        assertThrows(IllegalArgumentException.class, () -> ApplicationState.register(APP).nextState(null));
    }

    @Test
    void startUpAndRegistrationSettleUnfinishedStates() {
        // States caught in the middle of an operation settle into their error state, except
        // STOPPING, which settles to STOPPED; start-up and registration agree for all four.
        Map<ApplicationStateType, ApplicationStateType> settled = Map.of(INITIALIZING, INITIALIZATION_ERROR,
                CONVERTING, CONVERSION_ERROR, DELETING, DELETE_ERROR, STOPPING, STOPPED);
        settled.forEach((from, to) -> {
            assertEquals(to, new ApplicationState(APP, from).nextStateOnStartUp().getState());
            assertEquals(to, new ApplicationState(APP, from).nextStateOnRegister().getState());
        });
        // RUNNING and STARTING settle by trigger: on start-up the application goes to STARTING to
        // be started again, on registration it is left STOPPED.
        assertEquals(STARTING, new ApplicationState(APP, RUNNING).nextStateOnStartUp().getState());
        assertEquals(STOPPED, new ApplicationState(APP, RUNNING).nextStateOnRegister().getState());
        assertEquals(STARTING, new ApplicationState(APP, STARTING).nextStateOnStartUp().getState());
        assertEquals(STOPPED, new ApplicationState(APP, STARTING).nextStateOnRegister().getState());
        // A state that is already an error state is kept as it is on start-up.
        assertEquals(UPDATE_ERROR, new ApplicationState(APP, UPDATE_ERROR).nextStateOnStartUp().getState());
        // A state built with a null type is accepted by the constructor and only fails when read,
        // with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new ApplicationState(APP, null).getState());
    }
}
