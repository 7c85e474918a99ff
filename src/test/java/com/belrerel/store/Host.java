package com.belrerel.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrerel.store.common.util.EncodeUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.LoginTask;
import com.belrerel.store.ui.activity.HomeActivity;
import com.belrerel.store.ui.activity.WelcomeActivity;
import com.belrerel.store1318.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import shopstub.ShopServer;

/**
 * The app's host, as a phone would be: starts the backend stand-in and points the app at it (the `.example`
 * hosts in HttpURL are replaced by the server's address), runs the app's threads and timers, follows the
 * screens it starts, and reads and touches what a screen shows.
 */
public final class Host {

    private static ShopServer server;
    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<Activity, ActivityController<?>>();

    private Host() {
    }

    /** A fresh backend stand-in on the given port (0: any free one), with the app's base URLs set to it. */
    public static ShopServer backend(int port) throws Exception {
        stopBackend();
        server = ShopServer.start(port);
        String base = "http://127.0.0.1:" + server.port();
        for (Field f : HttpURL.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
                String url = (String) f.get(null);
                // also a URL an earlier test in this JVM has pointed at its backend
                if (url.startsWith("http://") && (url.contains(".example") || url.startsWith("http://127.0.0.1:"))) {
                    f.set(null, base + url.substring(url.indexOf('/', "http://".length())));
                }
            }
        }
        // the host's media player plays the stand-in's video addresses (3 s long, or videoMs, ready 100 ms after prepareAsync),
        // and answers a call in a wrong state with an error, as a phone's does
        videoMs = 3000;
        ShadowMediaPlayer.setMediaInfoProvider(source -> ReflectionHelpers.<String>getField(source, "dataSource").startsWith(base)
                ? new ShadowMediaPlayer.MediaInfo(videoMs, 100) : null);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // a fresh install: the app keeps its preferences and its user in statics that outlive a test's application,
        // and FileProvider its paths (each test's application has its own files directories)
        PreferenceHelper.create(RuntimeEnvironment.getApplication());
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Database.USER_MAP = null;
        return server;
    }

    /** How long the stand-in's videos play on the host (a test that follows a player for longer sets more after backend()). */
    public static int videoMs;

    public static ShopServer backend() throws Exception {
        return backend(0);
    }

    public static void stopBackend() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Lets the app's threads, tasks, timers and main-thread messages run for `ms`: the main clock and real time in step. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        controllers.put(c.get(), c);
        return c.setup().get();
    }

    /** The screen `from` has started last (null if none), started from the Intent it was given. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(from.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts the activity's window and any dialog shown over it show, in order. */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<String>();
        collect(a.getWindow().getDecorView(), out);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            collect(d.getWindow().getDecorView(), out);
        }
        return out;
    }

    public static String screen(Activity a) {
        return String.join(" | ", texts(a));
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence s = v instanceof EditText && ((EditText) v).length() == 0 ? ((EditText) v).getHint() : ((TextView) v).getText();
            if (s != null && s.toString().trim().length() > 0) {
                out.add(s.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The first shown view under `root` whose text is `text`. */
    public static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Clicks the shown view with that text (or its nearest clickable parent) and lets the app run. */
    public static void click(Activity a, String text) {
        View v = withText(a.getWindow().getDecorView(), text);
        if (v == null) {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                v = withText(d.getWindow().getDecorView(), text);
            }
        }
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + a.getClass().getSimpleName() + ": " + screen(a));
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        run(300);
    }

    /** Logs in as LoginActivity does: LoginTask with the phone and the MD5 of the password, then the account is kept. */
    public static void login(Context context, String phone, String password) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("phone", phone);
        map.put("pwd", EncodeUtils.MD5(password));
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface3);
        new LoginTask("", context, null, JsonHelper.toJson(map), phone).execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                PreferenceHelper.getMyPreference().getEditor().putString("phone_account", phone).commit();
                PreferenceHelper.getMyPreference().getEditor().putString("pwd_account", password).commit();
            }

            @Override
            public void onFailed() {
            }
        });
        run(500);
    }

    /** The content of the popup window shown last (null if none is showing). */
    public static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p.getContentView() : null;
    }

    /** Clicks the shown view with that text under `root` (its nearest clickable parent, or the list row it is in) and lets the app run. */
    public static void click(View root, String text) {
        View v = withText(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" under " + root);
        }
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        run(300);
    }

    /** The user comes back to a launched screen from one opened over it: pause, stop, restart, start, resume. */
    public static void back(Activity a) {
        controllers.get(a).pause().stop().restart().start().resume();
        run(300);
    }

    /** The texts shown under `root` (e.g. a popup window's content), in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    /** The app from its launcher to the home screen, through the guide pages of a first run. */
    public static Activity home() {
        Activity welcome = launch(WelcomeActivity.class, null);
        run(2000);
        passGuide(welcome);
        Activity home = next(welcome);
        run(3000);
        return home;
    }

    /** On a first run's guide pages: pages to the last one and taps its 立即体验 (false if no guide shows). */
    public static boolean passGuide(Activity welcome) {
        ViewPager guide = (ViewPager) welcome.findViewById(R.id.welcome_page);
        if (guide.getVisibility() != View.VISIBLE) {
            return false;
        }
        guide.setCurrentItem(guide.getAdapter().getCount() - 1);
        run(500);
        welcome.findViewById(R.id.the_comeon).performClick();
        run(500);
        return true;
    }

    /** Types into the shown input field whose hint is `hint`. */
    public static void type(Activity a, String hint, String text) {
        EditText e = withHint(a.getWindow().getDecorView(), hint);
        if (e == null) {
            throw new AssertionError("no field \"" + hint + "\" on " + a.getClass().getSimpleName() + ": " + screen(a));
        }
        e.setText(text);
    }

    private static EditText withHint(View v, String hint) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof EditText && ((EditText) v).getHint() != null && hint.equals(((EditText) v).getHint().toString())) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = withHint(((ViewGroup) v).getChildAt(i), hint);
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Clicks the view with that id (where a title shows the same text as a button) and lets the app run. */
    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        run(300);
    }

    /** Lets the app run until `done` holds (at most `ms`); whether it holds (`done` is not asked again once it holds). */
    public static boolean until(BooleanSupplier done, long ms) {
        boolean held = done.getAsBoolean();
        for (long t = 0; t < ms && !held; t += 100) {
            run(100);
            held = done.getAsBoolean();
        }
        return held;
    }

    /**
     * The app from its launcher on a later run (guide pages seen), to the home screen; with a saved account
     * (phone not null) it logs in by itself.
     */
    public static Activity laterRun(String phone, String pwd) {
        PreferenceHelper.getMyPreference().getEditor().putString("GuidePage", Constant.VERSIONNAME).commit();
        if (phone != null) {
            PreferenceHelper.getMyPreference().getEditor().putString("phone_account", phone).putString("pwd_account", pwd).commit();
        }
        Activity welcome = launch(WelcomeActivity.class, null);
        Activity home = null;
        for (int i = 0; i < 40 && home == null; i++) {
            run(250);
            home = next(welcome);
        }
        if (!(home instanceof HomeActivity)) {
            throw new AssertionError(home + " " + screen(welcome));
        }
        run(1000);
        return home;
    }

    /** Fails unless each of `texts` is one of the texts the activity shows. */
    public static void assertShows(Activity a, String... texts) {
        assertShows(texts(a), texts);
    }

    /** Fails unless each of `texts` is one of `shown`. */
    public static void assertShows(List<String> shown, String... texts) {
        for (String t : texts) {
            if (!shown.contains(t)) {
                throw new AssertionError("\"" + t + "\" not on " + shown);
            }
        }
    }

    /** The first shown view with that id under `v` (hidden tabs hold views with the same ids). */
    public static View shown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of list `list` (under `root`) that shows `text`. */
    public static View row(View root, int list, String text) {
        AdapterView<?> rows = (AdapterView<?>) root.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (withText(rows.getChildAt(i), text) != null) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row with \"" + text + "\": " + texts(root));
    }

    /** The screen the app opens with `new Intent(context, cls)` and these string extras (name, value, ...). */
    public static <T extends Activity> T open(Class<T> cls, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return launch(cls, intent);
    }

    /** What the QR code an image view shows reads (a transparent background counts as white, as on the screen). */
    public static String qr(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        for (int i = 0; i < px.length; i++) {
            px[i] = (px[i] >>> 24) == 0 ? 0xFFFFFFFF : px[i];
        }
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** The phone's gallery: the media store answers with these picture files, in the album "Camera". */
    public static void gallery(String... paths) {
        Gallery.paths.clear();
        Collections.addAll(Gallery.paths, paths);
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
    }

    /** The media store of gallery(): a row a picture, its path (DATA) and album (any other column asked). */
    public static class Gallery extends ContentProvider {
        static final List<String> paths = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String p : paths) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? p : "Camera";
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/*";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The grid's last cell -> 拍照: the host's camera answers with a picture. */
    public static void takePhoto(Activity a, int grid) throws Exception {
        GridView g = (GridView) a.findViewById(grid);
        g.performItemClick(g.getChildAt(g.getCount() - 1), g.getCount() - 1, 0);
        click(popup(), "拍照");
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream out = a.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        run(300);
    }
}
