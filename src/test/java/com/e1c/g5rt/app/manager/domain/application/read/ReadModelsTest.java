/*
 * Checks the read models that describe an application: execution info assembled from ESB,
 * scheduler, background job, HTTP and long-operation parts, the ApplicationInfo summary with its
 * user lists, project and safepoint values, and StatefulApplicationSettings. The builders check
 * their inputs and refuse bad ones with IllegalArgumentException or IllegalStateException, and the
 * execution builder keeps its own copy of the task list. Each test builds settings from Fixtures
 * on a fresh temporary data directory.
 */
package com.e1c.g5rt.app.manager.domain.application.read;

import static com.e1c.g5rt.app.manager.domain.application.Fixtures.APP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.g5rt.app.manager.domain.application.ApplicationDataState;
import com.e1c.g5rt.app.manager.domain.application.ApplicationErrorMessage;
import com.e1c.g5rt.app.manager.domain.application.ApplicationProjectState;
import com.e1c.g5rt.app.manager.domain.application.ApplicationState;
import com.e1c.g5rt.app.manager.domain.application.ApplicationStateType;
import com.e1c.g5rt.app.manager.domain.application.DefaultApplicationSettings;
import com.e1c.g5rt.app.manager.domain.application.Fixtures;
import com.e1c.g5rt.app.manager.domain.application.read.HttpApplicationInfo.HttpApplicationState;
import com.e1c.g5rt.app.manager.domain.application.read.LongOperationTaskInfo.LongOperationTaskState;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReadModelsTest {

    @TempDir
    Path dataDir;

    @Test
    void readModelsDescribeARunningApplication() {
        // A mutable list, so it can be cleared after build to show the built object is not
        // affected.
        List<LongOperationTaskInfo> tasks = new ArrayList<>(List.of(LongOperationTaskInfo.create("op1", "area1",
                "export", null, LongOperationTaskState.IN_PROGRESS)));
        // A RUNNING state with every part set; a STOPPED state with no parts is refused further
        // below.
        ApplicationExecutionInfo execution = ApplicationExecutionInfo.builder()
                .setApplicationState(new ApplicationState(APP, ApplicationStateType.RUNNING))
                .setEsbInfo(EsbInfo.create(EsbInfo.EsbState.STARTED, 2))
                .setSchedulerInfo(SchedulerInfo.create(SchedulerInfo.SchedulerState.STARTED))
                .setBackgroundJobInfo(BackgroundJobInfo.create(0))
                .setHttpApplicationInfo(HttpApplicationInfo.create(false, 3))
                .setLongOperationTasksStatus(tasks)
                .build();
        // Clearing the caller's list after build leaves the built object with its one task.
        tasks.clear();
        assertEquals(HttpApplicationState.NO_NEW_REQUESTS_ALLOWED, execution.getHttpApplicationInfo().getState());
        assertEquals(1, execution.getLongOperationTasksStatus().size());
        // Leaving the task list unset gives an empty list, not null.
        assertTrue(ApplicationExecutionInfo.builder().setApplicationState(execution.getState())
                .setEsbInfo(execution.getEsbInfo()).setSchedulerInfo(execution.getSchedulerInfo())
                .setBackgroundJobInfo(execution.getBackgroundJobInfo())
                .setHttpApplicationInfo(execution.getHttpApplicationInfo()).build()
                .getLongOperationTasksStatus().isEmpty());

        UUID list = UUID.randomUUID();
        ApplicationInfo info = new ApplicationInfo.Builder()
                .setApplicationState(execution.getState())
                .setApplicationSettings(Fixtures.defaultBuilder(dataDir).build())
                .setApplicationDataState(ApplicationDataState.UP_TO_DATE)
                .setApplicationConfigurationState(ApplicationProjectState.COMPATIBLE)
                .setUserLists(List.of(list), list)
                .build();
        assertEquals(ApplicationProjectState.COMPATIBLE, info.getApplicationProjectState());
        assertEquals(list, info.getDefaultUserList());

        // ProjectInfo compares by value: the same arguments give equal objects, and a different
        // version or language list gives unequal ones.
        ProjectInfo project = ProjectInfo.create("p1", "Project", "Dev", "1.0", "abc", "none", List.of("en", "ru"), "en");
        assertEquals(project, ProjectInfo.create("p1", "Project", "Dev", "1.0", "abc", "none", List.of("en", "ru"), "en"));
        assertNotEquals(project, ProjectInfo.create("p1", "Project", "Dev", "1.1", "abc", "none", List.of("en"), "en"));
        assertEquals("sp1", Safepoint.ofId("sp1").getSafepointId());
        // noSafepoint is the value with a null id, while ofId refuses an empty id with
        // IllegalStateException.
        assertNull(Safepoint.noSafepoint().getSafepointId());
    }

    @Test
    void defaultUserListMustBeOneOfTheLists() {
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        ApplicationInfo.Builder builder = new ApplicationInfo.Builder();
        // When lists are given, a null default or one outside the lists is refused; with an empty
        // list both null and any id are accepted.
        assertThrows(IllegalArgumentException.class, () -> builder.setUserLists(List.of(a, b), null));
        assertThrows(IllegalArgumentException.class, () -> builder.setUserLists(List.of(a), b));
        builder.setUserLists(List.of(), null);
        builder.setUserLists(List.of(), b);
        // A builder holding only user lists still fails on build.
        assertThrows(IllegalStateException.class, builder::build);
    }

    @Test
    void httpStateIsDerivedFromStartAndRequestsInProgress() {
        // HTTP state follows from both inputs: started gives STARTED, not started with no requests
        // gives STOPPED, and not started with requests in progress gives NO_NEW_REQUESTS_ALLOWED
        // as above.
        assertEquals(HttpApplicationState.STARTED, HttpApplicationInfo.create(true, 5).getState());
        assertEquals(HttpApplicationState.STOPPED, HttpApplicationInfo.create(false, 0).getState());
        // Negative counts are refused in each part that takes one, and a long operation with an
        // empty area is refused too.
        assertThrows(IllegalArgumentException.class, () -> HttpApplicationInfo.create(true, -1));
        assertThrows(IllegalArgumentException.class, () -> EsbInfo.create(EsbInfo.EsbState.STOPPED, -1));
        assertThrows(IllegalArgumentException.class, () -> BackgroundJobInfo.create(-1));
        assertThrows(IllegalArgumentException.class, () -> LongOperationTaskInfo.create("op1", "", "d", null,
                LongOperationTaskState.DONE));
        // A STOPPED state without the other parts is refused.
        assertThrows(IllegalArgumentException.class, () -> ApplicationExecutionInfo.builder()
                .setApplicationState(new ApplicationState(APP, ApplicationStateType.STOPPED)).build());
        assertThrows(IllegalStateException.class, () -> Safepoint.ofId(""));
    }

    @Test
    void statefulSettingsNeedAStateOnlyWhenExternallyAvailable() {
        // Fixtures settings carry an anonymous user binary data key, and with it the builder is
        // not ready until a state type is set.
        StatefulApplicationSettings.StatefulApplicationSettingsBuilder external = StatefulApplicationSettings.builder()
                .setSettingsBuilder(Fixtures.defaultBuilder(dataDir));
        assertFalse(external.isReadyToBeBuilt());
        assertTrue(external.setStateType(ApplicationStateType.STOPPED).isReadyToBeBuilt());
        // Clearing that key gives settings that are ready without any state.
        StatefulApplicationSettings.StatefulApplicationSettingsBuilder local = StatefulApplicationSettings.builder()
                .setSettingsBuilder(Fixtures.defaultBuilder(dataDir).setAnonymousUserBinaryDataKey(null));
        assertTrue(local.isReadyToBeBuilt());
        // An empty builder is not ready, and asking it for the application id throws rather than
        // returning null.
        assertFalse(StatefulApplicationSettings.builder().isReadyToBeBuilt());
        assertThrows(IllegalStateException.class, () -> StatefulApplicationSettings.builder().getApplicationId());

        // One build has an error message and the copy has none, yet they are equal, so the error
        // message takes no part in equality.
        StatefulApplicationSettings built = external
                .setErrorMessage(ApplicationErrorMessage.builder().setApplicationId(APP).build()).build();
        StatefulApplicationSettings copy = external.createCopy().setErrorMessage(null).build();
        assertEquals(built, copy);
        assertEquals(APP, external.getApplicationId());
        assertTrue(built.getSettings() instanceof DefaultApplicationSettings);
        // Building with no settings builder fails with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> StatefulApplicationSettings.builder().build());
    }
}
