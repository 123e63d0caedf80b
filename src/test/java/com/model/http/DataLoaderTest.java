/*
 * Checks that DataLoader sends a task for a TaskType to the path InterfaceNameHandler gives for
 * that type, with the caller's parameters, against a local CampusServer, and that the listener
 * learns the result. setUp hands the application to Task and DataLoader before the server starts.
 * Each test puts its answer before starting the task, then waits on the finished flag that the
 * listener sets.
 */
package com.model.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.bellavo.gky.CampusTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import campus.CampusServer;

@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

    private CampusServer server;
    /**
     * Written by taskFinished: the answer's data object on success, or an Error on failure.
     */
    private Object result;
    private boolean onMainThread;
    private boolean finished;

    private final TaskListener listener = new TaskListener() {
        @Override
        public void taskStarted(TaskType type) {
        }

        @Override
        public void taskFinished(TaskType type, Object obj, boolean isLoadFromCache) {
            result = obj;
            // Records whether the callback ran on the main looper, which the first test requires.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            finished = true;
        }

        @Override
        public void taskIsCanceled(TaskType type) {
        }
    };

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Task.setApplicationContext(app);
        DataLoader.setApplicationContext(app);
        server = CampusTestSupport.startServer(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void taskReachesItsPathWithParamsAndAnswersOnMainThread() throws Exception {
        server.put("information/listInformations", "{\"success\":true,\"data\":{\"items\":[{\"name\":\"停水通知\"}]}}");
        HashMap<String, Object> params = new HashMap<>();
        params.put("typeId", "7");
        // Given as an Integer but recorded as the text "1", since the server keeps every parameter
        // as a decoded string.
        params.put("pageNo", 1);

        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_InformationListInformations, params, listener);
        CampusTestSupport.waitFor(() -> finished);

        CampusServer.Request request = server.lastRequest(InterfaceNameHandler.getMethodName(TaskType.TaskOrMethod_InformationListInformations));
        assertEquals("7", request.params.get("typeId"));
        assertEquals("1", request.params.get("pageNo"));
        assertTrue(onMainThread);
        // The result is the answer's data object itself: its items array is read directly from it.
        assertEquals("停水通知", ((JSONObject) result).getJSONArray("items").getJSONObject(0).getString("name"));
    }

    @Test
    public void failedAnswerReachesListenerAsErrorWithServerMessage() throws Exception {
        server.put("user/login", "{\"success\":false,\"message\":\"密码错误\"}");

        // A null parameter map is accepted here.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogin, null, listener);
        CampusTestSupport.waitFor(() -> finished);

        // An answer with success false reaches taskFinished as an Error carrying the server's
        // message.
        assertEquals("密码错误", ((Error) result).getMessage());
    }
}
