/*
 * Exercises ApplicationInitializationProcess and its two contexts: a CreateContext carries a new
 * application's settings and user lists in stored raw form and fills a settings builder from them,
 * while a RegisterContext carries only flags. Tests go from settings to context to builder and
 * compare, or edit the raw settings map directly to see how missing or fallback keys are read.
 * Helpers at the bottom build a context for the fixed application with default permissions and an
 * archive-file source, and a process in REGISTERED state with the CREATE action.
 */
package com.e1c.g5rt.app.manager.domain.application;

import static com.e1c.g5rt.app.manager.domain.application.ApplicationInitializationProcess.ApplicationInitializationProcessKeys.ApplicationSetting.*;
import static com.e1c.g5rt.app.manager.domain.application.Fixtures.APP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.g5rt.app.manager.domain.allowedauth.AllowedAuth;
import com.e1c.g5rt.app.manager.domain.allowedauth.ServiceType;
import com.e1c.g5rt.app.manager.domain.application.ApplicationInitializationProcess.CreateContext;
import com.e1c.g5rt.app.manager.domain.application.ApplicationInitializationProcess.RegisterContext;
import com.e1c.g5rt.app.manager.domain.application.DefaultApplicationSettings.DefaultApplicationSettingsBuilder;
import com.e1c.g5rt.app.manager.domain.permissions.Permissions;
import com.e1c.g5rt.app.manager.domain.userlist.AppUserList;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplicationInitializationProcessTest {

    @TempDir
    Path dataDir;

    @Test
    void newApplicationSettingsAndUserListsComeBackFromTheContext() {
        // A CAS auth entry plus debug and ESB autostart flags, so the round trip must carry each
        // of them through the raw map.
        DefaultApplicationSettings settings = Fixtures.defaultBuilder(dataDir)
                .setAllowedAuths(List.of(new AllowedAuth(ServiceType.CAS, "cas1", true)))
                .setDebugEnabled(true)
                .setAutostartingEsbEnabled(false)
                .build();
        AppUserList userList = AppUserList.newBuilder().withAppId(APP).withUserListId(UUID.randomUUID())
                .withDefault(true).withConnectOnLogin(true).createAppUserList();
        ApplicationInitializationProcess process = process(context().setSettings(settings)
                .setAppUserLists(List.of(userList)).build());

        // The builder starts with only the base fields, so equality after populating proves every
        // other field came from the context.
        DefaultApplicationSettingsBuilder rebuilt = emptyBuilder(settings);
        process.getCreateContext().populateNewExternalSettings(rebuilt);
        assertEquals(settings, rebuilt.build());
        assertEquals(settings.allowedAuths(), rebuilt.getAllowedAuths());
        assertTrue(rebuilt.isDebugEnabled());
        // The user list survives its raw form with both its default and connect-on-login flags.
        AppUserList listBack = process.getCreateContext().getAppUserLists().get(0);
        assertEquals(userList, listBack);
        assertTrue(listBack.isDefault() && listBack.connectOnLogin());

        ApplicationErrorMessage error = ApplicationErrorMessage.builder().setApplicationId(APP).build();
        // The failed process keeps the very same error instance, not a copy.
        ApplicationInitializationProcess failed = process.withErrorMessage(error);
        assertSame(error, failed.getErrorMessage());
        // Changing the state type drops the error: failed carries one, retried at INITIALIZING
        // carries none.
        ApplicationInitializationProcess retried = failed.withApplicationStateType(ApplicationStateType.INITIALIZING);
        assertEquals(ApplicationStateType.INITIALIZING, retried.getApplicationStateType());
        assertNull(retried.getErrorMessage());
        // withSettings stores the changed settings again, so the new display name appears under
        // its raw key while the raw user lists stay unchanged.
        ApplicationInitializationProcess renamed = process.withSettings(
                settings.copyWithModification(b -> b.setDisplayName("Renamed")));
        assertEquals("Renamed", renamed.getCreateContext().getRawSettings().get(EXT_SET_DISPLAY_NAME));
        assertEquals(process.getCreateContext().getRawAppUserLists(), renamed.getCreateContext().getRawAppUserLists());
        // A process made with a create context has no register context to return.
        assertThrows(IllegalStateException.class, process::getRegisterContext);
    }

    @Test
    void registeredApplicationFlagsComeBackFromTheContext() {
        RegisterContext context = RegisterContext.builder().setDevMode(true)
                .setAutostartingScheduledJobsEnabled(true).setAutostartingEsbEnabled(false)
                .setPermissions(Permissions.createDefault()).build();
        // The raw map holds exactly these four keys; the processes flag was never set yet is
        // stored as "false".
        assertEquals(Map.of(EXT_SET_DEV_MODE, "true", EXT_SET_AUTOSTARTING_SCHEDULED_JOBS_ENABLED, "true",
                EXT_SET_AUTOSTARTING_ESB_ENABLED, "false", EXT_SET_AUTOSTARTING_PROCESSES_ENABLED, "false"),
                context.getRawSettings());
        ApplicationInitializationProcess process = ApplicationInitializationProcess.builder().setApplicationId(APP)
                .setApplicationStateType(ApplicationStateType.REGISTERED)
                .setInitializationActionType(ApplicationInitializationActionType.REGISTER)
                .setRegisterContext(context).build();

        DefaultApplicationSettingsBuilder builder = DefaultApplicationSettings.builder();
        // Populating from a register context also takes the process it belongs to.
        context.populateRegisterExternalSettings(builder, process);
        assertTrue(builder.isDevMode());
        assertTrue(builder.isAutostartingScheduledJobsEnabled());
        assertFalse(builder.isAutostartingEsbEnabled());

        // Only the jobs flag is given, so the builder keeps its own dev mode and ESB autostart,
        // both true, while the jobs flag turns false.
        DefaultApplicationSettingsBuilder untouched = DefaultApplicationSettings.builder().setDevMode(true);
        RegisterContext onlyJobs = RegisterContext.builder().setAutostartingScheduledJobsEnabled(false)
                .setPermissions(Permissions.createDefault()).build();
        onlyJobs.populateRegisterExternalSettings(untouched, ApplicationInitializationProcess.builder()
                .setApplicationId(APP).setApplicationStateType(ApplicationStateType.REGISTERED)
                .setInitializationActionType(ApplicationInitializationActionType.REGISTER)
                .setRegisterContext(onlyJobs).build());
        assertTrue(untouched.isDevMode());
        assertFalse(untouched.isAutostartingScheduledJobsEnabled());
        assertTrue(untouched.isAutostartingEsbEnabled());
        // A register context cannot be built without permissions.
        assertThrows(IllegalArgumentException.class, () -> RegisterContext.builder().build());
    }

    @Test
    void combinedAutostartKeyIsOnlyAFallbackForMissingFeatureKeys() {
        // Worked case: with the jobs key removed, it falls back to the processes key and becomes
        // false; the ESB key is present as "true" and wins over the processes key's "false".
        Map<String, String> raw = rawSettings(Fixtures.defaultBuilder(dataDir).build());
        raw.remove(EXT_SET_AUTOSTARTING_SCHEDULED_JOBS_ENABLED);
        raw.put(EXT_SET_AUTOSTARTING_PROCESSES_ENABLED, "false");
        raw.put(EXT_SET_AUTOSTARTING_ESB_ENABLED, "true");
        DefaultApplicationSettingsBuilder builder = DefaultApplicationSettings.builder();
        contextOf(raw).populateNewExternalSettings(builder);
        assertFalse(builder.isAutostartingScheduledJobsEnabled());
        assertTrue(builder.isAutostartingEsbEnabled());
    }

    @Test
    void missingAllowedAuthCountKeepsTheBuilderWhileZeroEmptiesIt() {
        Map<String, String> raw = rawSettings(Fixtures.defaultBuilder(dataDir).build());
        List<AllowedAuth> preset = List.of(new AllowedAuth(ServiceType.ESIA, "esia", false));
        raw.remove(EXT_ALLOWED_AUTH_COUNT);
        DefaultApplicationSettingsBuilder kept = DefaultApplicationSettings.builder().setAllowedAuths(preset);
        contextOf(raw).populateNewExternalSettings(kept);
        assertEquals(preset, kept.getAllowedAuths());

        raw.put(EXT_ALLOWED_AUTH_COUNT, "0");
        DefaultApplicationSettingsBuilder emptied = DefaultApplicationSettings.builder().setAllowedAuths(preset);
        contextOf(raw).populateNewExternalSettings(emptied);
        assertEquals(List.of(), emptied.getAllowedAuths());
    }

    @Test
    void contextsAndProcessesNeedExactlyOneFormOfEachPart() {
        DefaultApplicationSettings settings = Fixtures.defaultBuilder(dataDir).build();
        Map<String, String> raw = rawSettings(settings);
        assertThrows(IllegalArgumentException.class,
                () -> context().setSettings(settings).setSettings(raw).setAppUserLists(List.of()).build());
        assertThrows(IllegalArgumentException.class, () -> context().setAppUserLists(List.of()).build());
        assertThrows(IllegalArgumentException.class,
                () -> context().setSettings(raw).setAppUserLists(List.of()).setAppUserLists(Map.of()).build());
        assertThrows(IllegalArgumentException.class, () -> context().setSettings(raw).build());

        CreateContext create = contextOf(raw);
        RegisterContext register = RegisterContext.builder().setPermissions(Permissions.createDefault()).build();
        // A process may not hold both a create and a register context.
        assertThrows(IllegalArgumentException.class, () -> ApplicationInitializationProcess.builder()
                .setApplicationId(APP).setApplicationStateType(ApplicationStateType.REGISTERED)
                .setInitializationActionType(ApplicationInitializationActionType.CREATE)
                .setCreateContext(create).setRegisterContext(register).build());
        assertThrows(IllegalArgumentException.class, () -> process(create).withApplicationStateType(null));
        ApplicationInitializationProcess registering = process(create).withSettings(settings);
        // Passing a CREATE process that has no register context to a register context's populate
        // method is refused.
        assertThrows(IllegalArgumentException.class, () -> register.populateRegisterExternalSettings(
                DefaultApplicationSettings.builder(), registering));
        assertThrows(IllegalArgumentException.class, () -> create.populateNewExternalSettings(null));
    }

    /**
     * A partly built context for the fixed application: each test still adds settings and user
     * lists, in one form each.
     */
    private CreateContext.Builder context() {
        return CreateContext.builder().setApplicationId(APP).setPermissions(Permissions.createDefault())
                .setApplicationSourcePersistent(new ApplicationSourceFactory(new ApplicationsInstance(dataDir))
                        .createAppSource(ApplicationSourcePersistentType.ARCHIVE_FILE));
    }

    /**
     * Wraps an edited raw settings map in a context with an empty raw user-list map.
     */
    private CreateContext contextOf(Map<String, String> raw) {
        return context().setSettings(raw).setAppUserLists(Map.of()).build();
    }

    /**
     * Encodes settings through a throwaway context and copies the raw map into a HashMap so tests
     * can remove and put keys.
     */
    private Map<String, String> rawSettings(ApplicationSettings settings) {
        return new HashMap<>(context().setSettings(settings).setAppUserLists(List.of()).build().getRawSettings());
    }

    private static ApplicationInitializationProcess process(CreateContext context) {
        return ApplicationInitializationProcess.builder().setApplicationId(APP)
                .setApplicationStateType(ApplicationStateType.REGISTERED)
                .setInitializationActionType(ApplicationInitializationActionType.CREATE)
                .setCreateContext(context).build();
    }

    /**
     * Only the four base fields, so anything else in the rebuilt settings must come from the
     * context.
     */
    private static DefaultApplicationSettingsBuilder emptyBuilder(ApplicationSettings settings) {
        return DefaultApplicationSettings.builder().setApplicationId(settings.applicationId())
                .setPublicationUri(settings.publicationUri()).setDatabase(settings.database()).setAuth(settings.auth());
    }
}
