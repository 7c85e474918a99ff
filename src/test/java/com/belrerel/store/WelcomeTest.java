/*
 * Starts the app at its welcome screen against the stub backend and follows it to home. With no
 * GuidePage preference the welcome screen shows its guide pages first; launchLater stores the
 * current Constant.VERSIONNAME there to skip them, then gives the screen 4000 ms. addVersion
 * appends an update entry to shop 1318's data, which the welcome screen then shows as an update
 * dialog. Tests run under ExitRunner, whose ExitInterceptor turns the app's System.exit into an
 * IllegalStateException so a forced-update quit can be asserted.
 */
package com.belrerel.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import com.belrerel.store.common.update.UPVersion;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.ui.activity.HomeActivity;
import com.belrerel.store.ui.activity.WelcomeActivity;
import com.belrerel.store1318.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.Function;

import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import shopstub.ShopServer;

/** START-1 (launcher to home, guide pages, saved login, update dialog) and START-5 (update download). */
@RunWith(WelcomeTest.ExitRunner.class)
public class WelcomeTest {

    /**
     * Kept to read users and to add versions to the stub's data.
     */
    private ShopServer server;

    @Before
    public void start() throws Exception {
        server = Host.backend();
    }

    @After
    public void stop() {
        Host.stopBackend();
    }

    private static String pref(String key) {
        // Missing keys read as the empty string.
        return PreferenceHelper.getMyPreference().getSetting().getString(key, "");
    }

    private static Activity launchLater() {
        PreferenceHelper.getMyPreference().getEditor().putString("GuidePage", Constant.VERSIONNAME).commit();
        Activity welcome = Host.launch(WelcomeActivity.class, null);
        Host.run(4000);
        return welcome;
    }

    private void addVersion(String version, String force) {
        JsonObject v = new JsonObject();
        v.addProperty("version", version);
        // The '#' splits the content into the two lines the dialog shows.
        v.addProperty("content", "新增功能#修复问题");
        // "0" makes the update optional and "1" makes it forced, as the two dialog tests show.
        v.addProperty("force", force);
        server.data().getAsJsonObject("shops").getAsJsonObject("1318").getAsJsonArray("versions").add(v);
    }

    @Test
    public void firstRunShowsGuidePagesThenHome() {
        Activity welcome = Host.launch(WelcomeActivity.class, null);
        Host.run(3000);
        ViewPager guide = (ViewPager) welcome.findViewById(R.id.welcome_page);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(4, guide.getAdapter().getCount());
        assertNull("no home before the guide is through", Host.next(welcome));
        assertTrue(pref("guang_gao").contains("开屏广告"));
        // Index 3 is the last page, which holds 立即体验.
        guide.setCurrentItem(3);
        Host.run(300);
        Host.click(welcome, "立即体验");
        // Finishing the guide stores the version, so the next start skips it.
        assertEquals(Constant.VERSIONNAME, pref("GuidePage"));
        Activity home = Host.next(welcome);
        assertTrue(home instanceof HomeActivity);
        // Home is started with an empty "from" extra.
        assertEquals("", home.getIntent().getStringExtra("from"));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void laterRunLogsInWithSavedAccountAndGoesHome() {
        PreferenceHelper.getMyPreference().getEditor().putString("phone_account", "13800000001").putString("pwd_account", "123456").commit();
        Activity welcome = launchLater();
        assertEquals(View.GONE, welcome.findViewById(R.id.welcome_page).getVisibility());
        assertTrue(Host.next(welcome) instanceof HomeActivity);
        // The saved account logs in on start, and USER_MAP gets the token the stub holds for its
        // first user.
        JsonObject user = server.list("users").get(0).getAsJsonObject();
        assertEquals(user.get("token").getAsString(), Database.USER_MAP.get("token"));
        assertEquals("小明", Database.USER_MAP.get("nick"));

        // With a wrong saved password the login is refused and no user is set, but the app still
        // goes home.
        PreferenceHelper.getMyPreference().getEditor().putString("pwd_account", "654321").commit();
        welcome = launchLater();
        assertNull(Database.USER_MAP);
        assertTrue(Host.next(welcome) instanceof HomeActivity);
    }

    @Test
    public void optionalUpdateShowsDialogAndCancelGoesHome() {
        addVersion("1.1", "0");
        Activity welcome = launchLater();
        // The dialog is all that is shown: its title, the two content lines and both buttons.
        assertEquals("版本更新 | 新增功能 | 修复问题 | 取消 | 立即升级", Host.screen(welcome));
        // Home waits until the dialog is answered.
        assertNull(Host.next(welcome));
        Host.click(welcome, "取消");
        Host.run(3000);
        assertTrue(Host.next(welcome) instanceof HomeActivity);
    }

    @Test
    public void forcedUpdateQuitsOnCancel() {
        addVersion("1.1", "1");
        Activity welcome = launchLater();
        assertTrue(Host.screen(welcome).startsWith("版本更新"));
        try {
            // Cancelling a forced update calls System.exit(0) during the click, which
            // ExitInterceptor turns into this exception.
            Host.click(welcome, "取消");
            fail("cancel of a forced update must quit");
        } catch (IllegalStateException e) {
            assertEquals("System.exit(0)", e.getMessage());
        }
        Host.run(1500);
        // After quitting, home is never started.
        assertNull(Host.next(welcome));
    }

    @Test
    public void upgradeDownloadsFromServerAndStartsInstall() throws Exception {
        // Mounted external storage lets the update download to a file there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        addVersion("1.1", "0");
        Activity welcome = launchLater();
        Host.click(welcome, "立即升级");
        Host.run(2000);
        assertTrue(Host.screen(welcome), Host.texts(welcome).contains("下载完成"));
        // The progress bar of the download dialog has reached at least 90.
        assertTrue(((ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.my_progress)).getProgress() >= 90);
        ShadowActivity.IntentForResult install = shadowOf(welcome).getNextStartedActivityForResult();
        // The install screen is started for a result with request code 2, viewing the APK MIME
        // type.
        assertEquals(2, install.requestCode);
        assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
        assertEquals("application/vnd.android.package-archive", install.intent.getType());
        File apk = new File(Environment.getExternalStorageDirectory(), UPVersion.apkName);
        // The APK is handed over as a FileProvider content URI under the app's authority rather
        // than as a file path.
        assertEquals(FileProvider.getUriForFile(welcome, "com.belrerel.store1318.fileprovider", apk), install.intent.getData());
        // The whole download, 20 * 1024 = 20480 bytes, was written.
        assertEquals(20 * 1024, apk.length());
    }

    /**
     * Robolectric's runner, where System.exit(status) called from the app's screens throws an IllegalStateException
     * instead of ending the test JVM, so a test sees the app quit.
     */
    public static class ExitRunner extends RobolectricTestRunner {

        public ExitRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Collection<Interceptor> findInterceptors() {
            // super's list is copied so one more interceptor can be added to it.
            List<Interceptor> all = new ArrayList<Interceptor>(super.findInterceptors());
            all.add(new ExitInterceptor());
            return all;
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Robolectric rewrites calls only in classes it instruments, so the app's activity
            // package is added; otherwise System.exit there would not reach ExitInterceptor.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedPackage("com.belrerel.store.ui.activity").build();
        }
    }

    /** Rewrites the app's System.exit calls (in classes Robolectric instruments) to ExitInterceptor.exit. */
    public static class ExitInterceptor extends Interceptor {

        public ExitInterceptor() {
            // Matches calls to System.exit by owner class and method name.
            super(new MethodRef(System.class, "exit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            // Handler for intercepted calls that go through handle; the single int argument
            // arrives boxed.
            return (cls, self, params) -> exit((Integer) params[0]);
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            // The method handle route: exit is found as (int)Object and adapted to (int)void, the
            // shape of System.exit, so its return value is dropped.
            return MethodHandles.lookup().findStatic(ExitInterceptor.class, "exit", MethodType.methodType(Object.class, int.class))
                    .asType(MethodType.methodType(void.class, int.class));
        }

        static Object exit(int status) {
            // Throws every time, and the message carries the status for the test to check.
            throw new IllegalStateException("System.exit(" + status + ")");
        }
    }
}
