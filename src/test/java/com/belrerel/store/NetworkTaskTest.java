/*
 * Runs the network tasks and HttpRequest against a JDK HttpServer on a free loopback port, reached
 * by pointing the static HttpURL.HTTP_LOGIN at it. One handler records each request body in
 * received and answers with whatever reply and status hold at that moment. A case sets those
 * fields, start executes the task with a callback that writes "succeed" or "failed" into outcome,
 * and finish waits for that. Assertions then read the task's code and parsed result, Database
 * state and the saved reCode. setUp resets the static Database fields and tearDown puts the URL
 * back, since both outlive a single test.
 */
package com.belrerel.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.LoginTask;
import com.belrerel.store.network.task.PublicGetListRefreshTask;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.network.task.UtilityTask;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Scanner;

/**
 * The network tasks and HttpRequest against a small server in the test that answers exactly what each case needs:
 * what a reply's code, result and reCode become, the progress indicator, and the failure paths.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTaskTest {

    /**
     * The real address, put back by tearDown.
     */
    private final String login = HttpURL.HTTP_LOGIN;
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads reply and status and writes received,
     * while the test thread does the opposite.
     */
    private volatile String reply = "";
    private volatile int status = 200;
    private volatile String received;
    private String outcome;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The \A delimiter makes next() return the whole request body as one token.
            received = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            byte[] b = reply.getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // A length of -1 tells HttpServer to send no body at all, which is how an empty reply
            // reaches a task; with status 500 that gives code 0 and onFailed.
            ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        HttpURL.HTTP_LOGIN = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The tasks need a live activity as their context, and PreferenceHelper is created on its
        // application so getMyPreference works here.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        PreferenceHelper.create(activity.getApplication());
        // Left over from earlier tests, these static fields would make the null and size checks
        // below depend on test order.
        Database.USER_MAP = null;
        Database.PUBLIC_LIST = null;
    }

    @After
    public void tearDown() {
        server.stop(0);
        HttpURL.HTTP_LOGIN = login;
    }

    @Test
    public void progressIndicatorShowsInTheContainerOrADialogUntilTheReply() {
        reply = "{\"code\":1000}";
        RelativeLayout box = new RelativeLayout(activity);
        activity.setContentView(box);
        // Given a container, the task puts its loading view into box, and the reply removes it
        // again.
        PublicGetTask inBox = new PublicGetTask("加载中", activity, box, "{}");
        start(inBox);
        assertEquals("加载中", ((TextView) box.getChildAt(0).findViewById(R.id.id_tv_loadingmsg)).getText().toString());
        finish();
        assertEquals("succeed", outcome);
        assertEquals(0, box.getChildCount());

        // Stopped so the second task fails, showing that the dialog used when no container is
        // given is dismissed on failure too.
        server.stop(0);
        PublicGetTask inDialog = new PublicGetTask("加载中", activity, "{}");
        start(inDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Host.texts(activity).contains("加载中"));
        finish();
        assertEquals("failed", outcome);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void publicGetTaskMapsTheCodeAndSavesReCode() {
        // Trace of PublicGetTask: a numeric 1000 stays 1000 and saves reCode, and the string
        // "1003" parses to 1003. An unlisted 1005 becomes 1001, and a 500 with an HTML page still
        // reaches onSucceed as 1001. An empty 500 reply gives code 0 and onFailed, and replies
        // without reCode keep the saved one.
        assertEquals(1000, run(new PublicGetTask("", activity, "{}"), "{\"code\":1000,\"reCode\":\"rc1\"}", "succeed").code);
        assertEquals("rc1", prefs("reCode"));
        assertEquals(1003, run(new PublicGetTask("", activity, "{}"), "{\"code\":\"1003\"}", "succeed").code);
        assertEquals(1001, run(new PublicGetTask("", activity, "{}"), "{\"code\":1005}", "succeed").code);
        status = 500;
        assertEquals(1001, run(new PublicGetTask("", activity, "{}"), "<html>Internal Server Error</html>", "succeed").code);
        assertEquals(0, run(new PublicGetTask("", activity, "{}"), "", "failed").code);
        assertEquals("rc1", prefs("reCode"));
    }

    @Test
    public void publicGetMapTaskKeepsAnObjectResult() {
        PublicGetMapTask task = new PublicGetMapTask("", activity, "{}");
        // Nested objects come out as gson LinkedHashTreeMap values.
        assertEquals(1000, run(task, "{\"code\":1000,\"result\":{\"name\":\"店\",\"shop\":{\"id\":\"7\"}}}", "succeed").code);
        assertEquals("店", task.mapLIST.get("name"));
        assertEquals("7", ((LinkedHashTreeMap<?, ?>) task.mapLIST.get("shop")).get("id"));
        task = new PublicGetMapTask("", activity, "{}");
        // An array result becomes 1001 and leaves mapLIST null; a string result also becomes 1001.
        assertEquals(1001, run(task, "{\"code\":1000,\"result\":[{\"id\":\"7\"}]}", "succeed").code);
        assertNull(task.mapLIST);
        assertEquals(1001, run(new PublicGetMapTask("", activity, "{}"), "{\"code\":1000,\"result\":\"\"}", "succeed").code);
        task = new PublicGetMapTask("", activity, "{}");
        // Unlike PublicGetTask, this task keeps code 1005 and still parses the object result.
        assertEquals(1005, run(task, "{\"code\":1005,\"result\":{\"msg\":\"已存在\"}}", "succeed").code);
        assertEquals("已存在", task.mapLIST.get("msg"));
        status = 500;
        assertEquals(1001, run(new PublicGetMapTask("", activity, "{}"), "<html>Internal Server Error</html>", "succeed").code);
    }

    @Test
    public void publicGetListTaskKeepsAnArrayResult() {
        PublicGetListTask task = new PublicGetListTask("", activity, "{}");
        assertEquals(1000, run(task, "{\"code\":1000,\"result\":[{\"gid\":\"5\"},{\"gid\":\"6\"}]}", "succeed").code);
        assertEquals("6", task.PUBLIC_LIST.get(1).get("gid"));
        task = new PublicGetListTask("", activity, "{}");
        // An empty array gives an empty list rather than null, while a string result gives 1001
        // and null.
        assertEquals(1000, run(task, "{\"code\":1000,\"result\":[]}", "succeed").code);
        assertEquals(0, task.PUBLIC_LIST.size());
        task = new PublicGetListTask("", activity, "{}");
        assertEquals(1001, run(task, "{\"code\":1000,\"result\":\"\"}", "succeed").code);
        assertNull(task.PUBLIC_LIST);
        assertEquals(1001, run(new PublicGetListTask("", activity, "{}"), "{\"code\":1001}", "succeed").code);
    }

    @Test
    public void listRefreshTaskReplacesOnRefreshAndAppendsOtherwise() {
        // A refresh of true replaces Database.PUBLIC_LIST and false appends: 2 items, then 2 + 1 =
        // 3, then a refresh with one item leaves just that item.
        run(new PublicGetListRefreshTask("", activity, null, "{}", true), "{\"code\":1000,\"result\":[{\"id\":\"1\"},{\"id\":\"2\"}]}", "succeed");
        assertEquals(2, Database.PUBLIC_LIST.size());
        run(new PublicGetListRefreshTask("", activity, null, "{}", false), "{\"code\":1000,\"result\":[{\"id\":\"3\"}]}", "succeed");
        assertEquals(3, Database.PUBLIC_LIST.size());
        run(new PublicGetListRefreshTask("", activity, null, "{}", true), "{\"code\":1000,\"result\":[{\"id\":\"4\"}]}", "succeed");
        assertEquals(1, Database.PUBLIC_LIST.size());
        assertEquals("4", Database.PUBLIC_LIST.get(0).get("id"));
    }

    @Test
    public void loginTaskFillsTheUserMapOnlyOnSuccess() {
        LinkedHashTreeMap<String, String> before = new LinkedHashTreeMap<String, String>();
        before.put("token", "old");
        Database.USER_MAP = before;
        // A successful login puts the new user in Database.USER_MAP and empties the earlier map
        // object, as the check on before shows.
        assertEquals(1000, run(login(), "{\"code\":1000,\"result\":{\"token\":\"t1\",\"nick\":\"小明\"}}", "succeed").code);
        assertEquals("t1", Database.USER_MAP.get("token"));
        assertTrue(before.isEmpty());
        // Trace of LoginTask: 1003 reaches onSucceed with code 1003 and saves reCode, and a string
        // result gives 1001. An array result, code 1005 and a 500 HTML page go to onFailed. None
        // of these change USER_MAP, so the token is still t1.
        assertEquals(1003, run(login(), "{\"code\":1003,\"reCode\":\"rc2\"}", "succeed").code);
        assertEquals("rc2", prefs("reCode"));
        assertEquals(1001, run(login(), "{\"code\":1000,\"result\":\"\"}", "succeed").code);
        run(login(), "{\"code\":1000,\"result\":[\"t2\"]}", "failed");
        run(login(), "{\"code\":1005}", "failed");
        status = 500;
        run(login(), "<html>Internal Server Error</html>", "failed");
        assertEquals("t1", Database.USER_MAP.get("token"));
    }

    @Test
    public void everyTaskFailsWhenTheServerIsDown() {
        // Stopped before any task starts, so every request fails to connect.
        server.stop(0);
        UtilityTask[] tasks = {new PublicGetTask("", activity, "{}"), new PublicGetMapTask("", activity, "{}"),
                new PublicGetListTask("", activity, "{}"), login(), new PublicGetListRefreshTask("", activity, null, "{}", true)};
        for (UtilityTask task : tasks) {
            start(task);
            finish();
            // The class name labels the failing task.
            assertEquals(task.getClass().getSimpleName(), "failed", outcome);
        }
    }

    @Test
    public void httpRequestSendsTheCommonFieldsAndToastsWhenTheServerIsDown() throws Exception {
        // A saved reCode is sent back with the request.
        PreferenceHelper.getMyPreference().getEditor().putString("reCode", "rc3").commit();
        reply = "{\"code\":1000,\"result\":{}}";
        // getVersionInfo returns the raw reply body.
        assertEquals(reply, HttpRequest.getVersionInfo());
        HashMap<String, String> sent = JsonHelper.fromJson(received, new TypeToken<HashMap<String, String>>() {
        });
        assertEquals(HttpURL.Interface, sent.get("interface"));
        assertEquals("1318", sent.get("uid"));
        assertEquals("1", sent.get("appType"));
        assertEquals("rc3", sent.get("reCode"));
        String verCode = sent.get("verCode");
        // Only verCode's length is fixed here, between 6 and 32 characters.
        assertTrue(verCode.length() >= 6 && verCode.length() <= 32);
        // ckeckCode is the MD5 of the fixed prefix followed by verCode, written as 32 lower-case
        // hex digits; %032x restores the leading zeros that BigInteger drops.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("SALT_PLACEHOLDER" + verCode).getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sent.get("ckeckCode"));

        server.stop(0);
        // With the server down, the call returns null and toasts network_not_good instead of
        // throwing.
        assertNull(HttpRequest.getVersionInfo());
        assertEquals(activity.getString(R.string.network_not_good), ShadowToast.getTextOfLatestToast());
    }

    private LoginTask login() {
        return new LoginTask("", activity, null, "{}", "13800000001");
    }

    /** Runs the task against `body`, checks which callback it reached and returns the task. */
    private <T extends UtilityTask> T run(T task, String body, String expected) {
        // reply is set before start because the handler reads it when the request arrives.
        reply = body;
        start(task);
        finish();
        assertEquals(body, expected, outcome);
        return task;
    }

    private void start(UtilityTask task) {
        // Cleared so finish waits for this task's callback and does not see the previous task's
        // outcome.
        outcome = null;
        task.execute(callback());
    }

    private void finish() {
        // Polls for up to 10000 ms for either callback.
        Host.until(() -> outcome != null, 10000);
    }

    private TaskCallback callback() {
        return new TaskCallback() {
            @Override
            public void onSucceed() {
                outcome = "succeed";
            }

            @Override
            public void onFailed() {
                outcome = "failed";
            }
        };
    }

    private String prefs(String key) {
        // Reads the "Setting" preferences file directly, which is where the tasks save reCode.
        return activity.getSharedPreferences("Setting", Activity.MODE_PRIVATE).getString(key, null);
    }
}
