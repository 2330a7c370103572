/*
 * Runs the application-manager domain end to end in one main method: it builds application
 * settings, packs them into an initialization process and rebuilds them from it, walks the state
 * machine into a refused move, and parses database settings from two connection strings. All three
 * parts share one application id and one ApplicationsInstance rooted in a fresh temporary
 * directory, on which the file database settings, the source factory and the database settings
 * factory are built.
 */
import com.e1c.g5rt.app.manager.domain.allowedauth.AllowedAuth;
import com.e1c.g5rt.app.manager.domain.allowedauth.ServiceType;
import com.e1c.g5rt.app.manager.domain.application.ApplicationAuthSettings;
import com.e1c.g5rt.app.manager.domain.application.ApplicationDatabaseSettingsFactory;
import com.e1c.g5rt.app.manager.domain.application.ApplicationErrorMessage;
import com.e1c.g5rt.app.manager.domain.application.ApplicationInitializationActionType;
import com.e1c.g5rt.app.manager.domain.application.ApplicationInitializationProcess;
import com.e1c.g5rt.app.manager.domain.application.ApplicationOperation;
import com.e1c.g5rt.app.manager.domain.application.ApplicationSourceFactory;
import com.e1c.g5rt.app.manager.domain.application.ApplicationSourcePersistentType;
import com.e1c.g5rt.app.manager.domain.application.ApplicationState;
import com.e1c.g5rt.app.manager.domain.application.ApplicationStateType;
import com.e1c.g5rt.app.manager.domain.application.ApplicationStorage;
import com.e1c.g5rt.app.manager.domain.application.ApplicationsInstance;
import com.e1c.g5rt.app.manager.domain.application.DefaultApplicationSettings;
import com.e1c.g5rt.app.manager.domain.application.FileDatabaseSettings;
import com.e1c.g5rt.app.manager.domain.application.IllegalApplicationStateException;
import com.e1c.g5rt.app.manager.domain.storage.FileObjectStorageSettings;
import com.e1c.g5rt.app.manager.domain.userlist.AppUserList;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.utils.crypto.G5AesSivKey;

import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.threeten.bp.ZoneId;

/**
 * Uses the library as a caller does: settings through an initialization process and back, a state
 * machine with a refused move, and database settings read from connection strings.
 */
public class Example {

    @SuppressWarnings("deprecation") // createDatabaseSettings is the factory's only method
    public static void main(String[] args) throws Exception {
        // The same id is handed to the settings, the user list, the process and its create
        // context, and to the state and error message further down.
        G5ApplicationId appId = G5ApplicationId.deserializeFromString("example-app");
        // A new temporary directory per run: FileDatabaseSettings.create below makes a
        // databases/example directory under it, as the database settings tests show for their own
        // names.
        ApplicationsInstance instance = new ApplicationsInstance(Files.createTempDirectory("app-manager"));
        ApplicationAuthSettings auth = new ApplicationAuthSettings();
        // Thirty-two random bytes become the anonymous-user binary data key; they are
        // Base64-encoded because G5AesSivKey is read from a string.
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);

        // 1. Settings through an initialization process and back into a builder.
        UUID storageId = UUID.randomUUID();
        // Both the key and a default storage id that matches a registered storage are set; the
        // settings tests show that dropping the key, or pointing the default at an unknown id,
        // makes the builder report isExternalAvailable() false. The null service id given to
        // AllowedAuth is stored as an empty one.
        DefaultApplicationSettings settings = DefaultApplicationSettings.builder()
                .setApplicationId(appId)
                .setPublicationUri("/example")
                .setDatabase(FileDatabaseSettings.create(instance, "example"))
                .setAuth(auth)
                .setAnonymousUserBinaryDataKey(G5AesSivKey.deserializeFromString(Base64.getEncoder().encodeToString(key)))
                .setTimeZone(ZoneId.of("Europe/Moscow"))
                .putStorage(new ApplicationStorage(storageId, new FileObjectStorageSettings(storageId)))
                .setDefaultStorageId(storageId)
                .setAllowedAuths(List.of(new AllowedAuth(ServiceType.LOCAL, null, false)))
                .build();
        // Marked as the default list so the printed read-back shows that flag coming through the
        // context.
        AppUserList userList = AppUserList.newBuilder()
                .withAppId(appId).withUserListId(UUID.randomUUID()).withDefault(true).createAppUserList();
        // The builder takes either a create or a register context, not both; a CREATE action gets
        // the create context, whose settings and user lists must each be given in exactly one
        // form.
        ApplicationInitializationProcess process = ApplicationInitializationProcess.builder()
                .setApplicationId(appId)
                .setApplicationStateType(ApplicationStateType.REGISTERED)
                .setInitializationActionType(ApplicationInitializationActionType.CREATE)
                .setCreateContext(ApplicationInitializationProcess.CreateContext.builder()
                        .setApplicationId(appId)
                        .setApplicationSourcePersistent(new ApplicationSourceFactory(instance)
                                .createAppSource(ApplicationSourcePersistentType.ARCHIVE_FILE))
                        .setSettings(settings)
                        .setAppUserLists(List.of(userList))
                        .setPermissions(settings.permissions())
                        .build())
                .build();

        // Only the four base fields are set here, so everything else in the rebuilt settings must
        // come from the context.
        DefaultApplicationSettings.DefaultApplicationSettingsBuilder rebuilt = DefaultApplicationSettings.builder()
                .setApplicationId(appId)
                .setPublicationUri(settings.publicationUri())
                .setDatabase(settings.database())
                .setAuth(auth);
        // Fills the remaining fields of the builder from the context's stored settings.
        process.getCreateContext().populateNewExternalSettings(rebuilt);
        // Expected to print true, the same round trip the initialization process tests assert.
        System.out.println("Settings equal after the round trip: " + settings.equals(rebuilt.build()));
        // The lists are read back from the context's stored form rather than from userList itself.
        System.out.println("User lists read back: " + process.getCreateContext().getAppUserLists());

        // 2. The state machine and a refused move.
        ApplicationState state = ApplicationState.register(appId)
                .nextState(ApplicationStateType.INITIALIZING)
                .nextState(ApplicationStateType.STOPPED);
        // After REGISTERED, INITIALIZING and STOPPED the state is STOPPED, where START is allowed,
        // so this prints STOPPED and true.
        System.out.println("State: " + state.getState()
                + ", START allowed: " + ApplicationOperation.START.canDoOperation(state.getState()));
        try {
            // The move straight from STOPPED to RUNNING is the refused one that the catch below
            // expects.
            state.nextState(ApplicationStateType.RUNNING);
        } catch (IllegalApplicationStateException e) {
            // The exception's localized text is resolved into both languages; a missing text would
            // read "Unknown error" in English.
            ApplicationErrorMessage message = ApplicationErrorMessage.fromLocalizedException(appId, e);
            System.out.println("Refused (en): " + message.getEnMessage());
            System.out.println("Refused (ru): " + message.getRuMessage());
        }

        // 3. Database settings read from connection strings.
        ApplicationDatabaseSettingsFactory factory = new ApplicationDatabaseSettingsFactory(instance);
        // The round-trip test shows a string in this form reads back to settings whose
        // connectionString() is the same text.
        System.out.println(factory.createDatabaseSettings(
                "jdbc:postgresql://db.example:5432/apps?user=manager&password=secret", "postgres").connectionString());
        // The address carries port and instance as sql1:1433\main; the printed string is in the
        // settings' own form, which moves server, port and instance into separate properties after
        // an empty address.
        System.out.println(factory.createDatabaseSettings(
                "jdbc:sqlserver://sql1:1433\\main;database=apps;user=manager;password=secret", "sqlserver")
                .connectionString());
    }
}
