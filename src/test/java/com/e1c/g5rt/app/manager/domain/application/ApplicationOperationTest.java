/*
 * Checks which application states allow each operation across ApplicationOperation,
 * AnsApplicationOperation and EmbeddedApplicationOperation, and that every operation's action name
 * has differing English and Russian texts. A name becomes text by passing its localized-name
 * supplier to ApplicationErrorMessage.fromLocalizedMessage.
 */
package com.e1c.g5rt.app.manager.domain.application;

import static com.e1c.g5rt.app.manager.domain.application.ApplicationStateType.*;
import static com.e1c.g5rt.app.manager.domain.application.Fixtures.APP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Supplier;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ApplicationOperationTest {

    @Test
    void operationsAreAllowedPerStateAndNamedInBothLanguages() {
        assertTrue(ApplicationOperation.START.canDoOperation(STOPPED));
        assertFalse(ApplicationOperation.START.canDoOperation(RUNNING));
        assertTrue(ApplicationOperation.EXPORT_PROJECT.canDoOperation(RUNNING));
        assertFalse(ApplicationOperation.EXPORT.canDoOperation(RUNNING));
        // The same-named operation follows different rules per enum: Ans allows it in
        // UPDATE_ERROR, while Embedded allows it in CONVERSION_ERROR but not in UPDATE_ERROR.
        assertTrue(AnsApplicationOperation.CONVERT_AND_UPDATE_SILENT.canDoOperation(UPDATE_ERROR));
        assertFalse(AnsApplicationOperation.WRITE_V8_URL.canDoOperation(STARTING));
        assertTrue(EmbeddedApplicationOperation.CONVERT_AND_UPDATE_SILENT.canDoOperation(CONVERSION_ERROR));
        assertFalse(EmbeddedApplicationOperation.CONVERT_AND_UPDATE_SILENT.canDoOperation(UPDATE_ERROR));

        // The supplier gives the action phrase alone, such as "start the application", ready to be
        // placed inside a longer message.
        ApplicationErrorMessage start = ApplicationErrorMessage.fromLocalizedMessage(APP,
                ApplicationOperation.START.getLocalizedActionName());
        assertEquals("start the application", start.getEnMessage());
        assertEquals("запустить приложение", start.getRuMessage());
        ApplicationErrorMessage apiClient = ApplicationErrorMessage.fromLocalizedMessage(APP,
                AnsApplicationOperation.WRITE_API_CLIENT.getLocalizedActionName());
        assertEquals("register the HTTP API", apiClient.getEnMessage());
    }

    @Test
    void everyOperationHasAnEnglishName() {
        // Flattens the name suppliers of all three enums into one stream; the cast to
        // Supplier<String> gives the lambda parameter a single type for the three sources. Any
        // name whose English text matches its Russian text fails.
        Stream.of(Stream.of(ApplicationOperation.values()).map(ApplicationOperation::getLocalizedActionName),
                        Stream.of(AnsApplicationOperation.values()).map(AnsApplicationOperation::getLocalizedActionName),
                        Stream.of(EmbeddedApplicationOperation.values())
                                .map(EmbeddedApplicationOperation::getLocalizedActionName))
                .flatMap(names -> names)
                .map((Supplier<String> name) -> ApplicationErrorMessage.fromLocalizedMessage(APP, name))
                .forEach(name -> assertNotEquals(name.getRuMessage(), name.getEnMessage()));
    }

    @Test
    void specialRules() {
        // CREATE and IMPORT are not decided by state at all; asking them throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> ApplicationOperation.CREATE.canDoOperation(STOPPED));
        assertThrows(IllegalStateException.class, () -> ApplicationOperation.IMPORT.canDoOperation(DELETED));
        // REGISTER is refused after an initialization error but allowed while running.
        assertFalse(ApplicationOperation.REGISTER.canDoOperation(INITIALIZATION_ERROR));
        assertTrue(ApplicationOperation.REGISTER.canDoOperation(RUNNING));
        // Only the fast stop may interrupt a stop already in progress.
        assertTrue(ApplicationOperation.STOP_FAST.canDoOperation(STOPPING));
        assertFalse(ApplicationOperation.STOP.canDoOperation(STOPPING));
        // Rollback is allowed during post-updating but not after an update error, while completing
        // the update is allowed after one.
        assertTrue(ApplicationOperation.ROLLBACK_UPDATE.canDoOperation(POST_UPDATING));
        assertFalse(ApplicationOperation.ROLLBACK_UPDATE.canDoOperation(UPDATE_ERROR));
        assertTrue(ApplicationOperation.COMPLETE_UPDATE.canDoOperation(UPDATE_ERROR));
        // SET_DESCRIPTION accepts a null state, while EXPORT throws NullPointerException on one.
        assertTrue(ApplicationOperation.SET_DESCRIPTION.canDoOperation(null));
        assertThrows(NullPointerException.class, () -> ApplicationOperation.EXPORT.canDoOperation(null));
    }
}
