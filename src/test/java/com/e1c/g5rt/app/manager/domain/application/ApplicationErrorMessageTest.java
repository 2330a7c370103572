/*
 * Checks that ApplicationErrorMessage turns a localized message supplier into English and Russian
 * texts, falls back to fixed texts when the supplier gives null, and requires an application id.
 */
package com.e1c.g5rt.app.manager.domain.application;

import static com.e1c.g5rt.app.manager.domain.application.Fixtures.APP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ApplicationErrorMessageTest {

    @Test
    void messageIsResolvedOnceInEachLanguage() {
        // invalidFormat places the given name into both language templates; toString returns the
        // English text.
        ApplicationErrorMessage message = ApplicationErrorMessage.fromLocalizedMessage(APP,
                () -> IMessageList.Messages.invalidFormat("backups/a/b"));
        assertEquals("Application source \"backups/a/b\" cannot be created because it does not consist of two segments.",
                message.getEnMessage());
        assertEquals("Источник приложения по имени \"backups/a/b\" не может быть создан, т.к. он не состоит из двух сегментов.",
                message.getRuMessage());
        assertEquals(message.getEnMessage(), message.toString());
        assertEquals(APP, message.getApplicationId());
    }

    @Test
    void missingTextsBecomeUnknownErrorAndTheApplicationIsRequired() {
        ApplicationErrorMessage message = ApplicationErrorMessage.fromLocalizedMessage(APP, () -> null);
        assertEquals("Unknown error", message.getEnMessage());
        assertEquals("Неизвестная ошибка", message.getRuMessage());
        // A null id is refused at the setter with IllegalArgumentException, while building without
        // setting one fails only at build() with IllegalStateException.
        assertThrows(IllegalArgumentException.class, () -> ApplicationErrorMessage.builder().setApplicationId(null));
        assertThrows(IllegalStateException.class, () -> ApplicationErrorMessage.builder().build());
    }
}
