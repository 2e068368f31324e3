/*
 * Reproduces a cold start of the app under Robolectric and walks user paths through it. launch
 * resets the app's process-wide static fields, resolves the launcher activity from the manifest
 * and registers the media provider; homeController lets the launcher's delay pass and opens the
 * screen it starts. editorOnPhoto, editor and pick chain on top of home, tapping through the
 * gallery and returning the next screen. Waiting is done by advancing the paused main looper's
 * clock with idle, plus short real sleeps where other threads must catch up.
 */
package com.prirara.video.editor.effect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.gallery.view.MVGalleryActivity;
import com.prirara.video.editor.effect.ui.activitys.MVMainActivity;
import com.prirara.video.editor.effect.ui.activitys.MVVideoEditActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubmedia.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Starts the app in Robolectric as Android does: the manifest's Application (created by
 * Robolectric), then the activity the package manager resolves for the MAIN/LAUNCHER intent; the
 * launcher's delay passes and the activity it opens is brought to the front.
 */
public final class AppStart {
    /** The launcher's delay before it opens home. */
    public static final long LAUNCH_DELAY_MS = 2500;

    /**
     * Static state the app keeps for the life of its process. Robolectric gives each test a new
     * Application but keeps the classes loaded, so a start clears these as a new process would.
     */
    private static final String[][] PROCESS_STATE = {
            {"com.prirara.video.editor.effect.app.AppInitializer", "instance"},
            {"com.prirara.video.editor.effect.libads.AdManager", "instance"},
            {"com.prirara.video.editor.effect.libads.ActivityLifecycleWatcher", "instance"},
            {"com.prirara.video.editor.effect.libads.BaseAdActivity", "isBecameForeground"},
            {"com.prirara.video.editor.effect.libads.admob.AdConfig", "jsonCache"},
            {"com.prirara.video.editor.effect.libads.admob.AppOpenAdManager", "isShowing", "lastShowTime"},
            {"com.prirara.video.editor.effect.libads.admob.InterstitialAdManager", "instance"},
            {"com.prirara.video.editor.effect.libads.admob.BannerAdManager", "instance"},
            {"com.prirara.video.editor.effect.libads.admob.NativeAdManager", "instance"},
            {"com.prirara.video.editor.effect.utils.RewardAdManager", "singleton", "isShowingAd", "lastShowTime"},
    };

    private AppStart() {
    }

    /**
     * Fills the remote config the app reads (the stand-in's key-value file) with key, value pairs;
     * with none, the config service counts as never reached. Takes effect at the next start.
     */
    public static void remoteConfig(String... keyValues) {
        // An empty call removes the file setting rather than writing an empty file.
        if (keyValues.length == 0) {
            System.clearProperty("remote.config.file");
            return;
        }
        Properties values = new Properties();
        // Keys and values alternate; a trailing key without a value is ignored, and a repeated key
        // keeps its last value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            values.setProperty(keyValues[i], keyValues[i + 1]);
        }
        try {
            // A fresh temp file per call, removed when the JVM exits; only its path is passed on,
            // through the system property.
            File file = File.createTempFile("remote-config", ".properties");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                values.store(out, null);
            }
            System.setProperty("remote.config.file", file.getAbsolutePath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each PROCESS_STATE row is a class name followed by field names; every listed static field is
     * set back to an empty or default value.
     */
    private static void newProcess() {
        for (String[] entry : PROCESS_STATE) {
            try {
                Class<?> type = Class.forName(entry[0]);
                for (int i = 1; i < entry.length; i++) {
                    Field field = type.getDeclaredField(entry[i]);
                    field.setAccessible(true);
                    // Instance fields are passed over; setAccessible comes first so private fields
                    // can be read and written.
                    if (!Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    Class<?> t = field.getType();
                    // Maps are emptied in place, so the same object stays referenced; booleans
                    // become false, longs 0, other objects null, and other primitive types keep
                    // their value.
                    if (Map.class.isAssignableFrom(t)) {
                        ((Map<?, ?>) field.get(null)).clear();
                    } else if (t == boolean.class) {
                        field.setBoolean(null, false);
                    } else if (t == long.class) {
                        field.setLong(null, 0L);
                    } else if (!t.isPrimitive()) {
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                // A missing class or field fails the start with the row's names joined by dots, so
                // a renamed member shows up at once.
                throw new IllegalStateException("process state " + String.join(".", entry), e);
            }
        }
    }

    /** The launcher activity, created, started and resumed. */
    public static ActivityController<? extends Activity> launch() {
        // Runs before anything of the app is touched, so no screen sees static state from an
        // earlier start.
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolution goes through the package manager as the system does, so the manifest decides
        // the launcher; with several matches the first is used.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        main.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
        // NEW_TASK matches how a home screen starts an app from outside any task.
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The device's media library: the stand-in lists the media files on external storage.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // setup drives the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(activityClass(main), main).setup();
    }

    /**
     * Starts the app and returns the home screen (MVMainActivity), in front, with the launcher
     * finished and gone.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T home() {
        return (T) homeController().get();
    }

    /** Starts the app and returns the controller of the screen in front after the launcher. */
    public static ActivityController<? extends Activity> homeController() {
        ActivityController<? extends Activity> launcher = launch();
        // Advancing the looper's clock by the full delay runs the launcher's delayed start of the
        // next screen.
        idle(LAUNCH_DELAY_MS);
        ActivityController<? extends Activity> front = startNext(launcher.get());
        // A finishing launcher is driven through pause, stop and destroy; one that did not finish
        // is left as it is.
        if (launcher.get().isFinishing()) {
            launcher.pause().stop().destroy();
        }
        // One more idle lets work posted during those lifecycle steps run before the caller looks
        // at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return front;
    }

    /**
     * Starts the activity that {@code from} last asked to start (as Android would) and returns it
     * created, started and resumed.
     */
    public static ActivityController<? extends Activity> startNext(Activity from) {
        // getNextStartedActivity also removes the intent, so each call moves one step along the
        // started activities.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new IllegalStateException(from.getClass().getSimpleName() + " started no activity");
        }
        // The new activity gets the same intent, so its extras arrive as the app passed them.
        return Robolectric.buildActivity(activityClass(next), next).setup();
    }

    /** Grants the media permissions and OpenGL ES 2.0, which the editor's GL views need. */
    public static void mediaAndGl() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the Application, so every activity that checks them finds them held.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    /** A file of the Camera folder on external storage, which the media-library stand-in lists. */
    public static File camera(String name) {
        File file = new File(Environment.getExternalStorageDirectory(), "Camera/" + name);
        file.getParentFile().mkdirs();
        return file;
    }

    /** The bitmap as a PNG in the Camera folder. */
    public static void photo(String name, Bitmap bitmap) throws IOException {
        try (FileOutputStream out = new FileOutputStream(camera(name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Media permissions, GL, one 64 x 48 photo: the editor opened on it as {@link #editor(int)}. */
    public static MVVideoEditActivity editorOnPhoto() throws Exception {
        mediaAndGl();
        // A blank 64 x 48 bitmap gives the gallery one photo to list.
        photo("p0.png", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        return editor(1);
    }

    /** Home, photo entry, gallery: picks the first count photos and confirms; the editor. */
    public static MVVideoEditActivity editor(int count) throws Exception {
        // pick starts from home(), so each call starts the app anew.
        MVGalleryActivity gallery = pick(R.id.MV_VIEW_ID_PHOTO_ENTRY, count);
        gallery.findViewById(R.id.media_pick_bottom_confirm_button).performClick();
        // The intent started by the confirm button builds the editor, which then gets 200 ms of
        // looper time to settle.
        MVVideoEditActivity editor = (MVVideoEditActivity) startNext(gallery).get();
        idle();
        return editor;
    }

    /** Home, the given entry, gallery: taps the first count items of the grid. */
    public static MVGalleryActivity pick(int entry, int count) throws Exception {
        MVMainActivity home = home();
        home.findViewById(entry).performClick();
        MVGalleryActivity gallery = (MVGalleryActivity) startNext(home).get();
        RecyclerView grid = gallery.findViewById(R.id.gallery_recycler_view);
        // Up to 5 s of wall time is given for the grid to hold count items; each round sleeps for
        // other threads and idles the looper so their results reach the adapter. On time-out the
        // loop just ends and the taps go ahead.
        long end = System.currentTimeMillis() + 5000;
        while (grid.getAdapter().getItemCount() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        for (int i = 0; i < count; i++) {
            // Scrolling and laying the grid out 320 x 400 makes a view holder exist for position i
            // before it is tapped.
            grid.scrollToPosition(i);
            layout(grid, 320, 400);
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            // Idling after each tap lets the selection's posted work finish before the next one.
            idle();
        }
        return gallery;
    }

    /** Taps the editor's main menu entry at the position. */
    public static void menu(MVVideoEditActivity editor, int position) throws InterruptedException {
        Thread.sleep(600); // the menu ignores a tap within 500 ms of the last one
        tap(editor.findViewById(R.id.operation_recycler), position);
    }

    /** Lays the list out 2000 x 200 and taps the row at the position. */
    public static void tap(RecyclerView list, int position) {
        // The explicit layout binds rows so the holder lookup can return one; the wide 2000 x 200
        // size keeps more positions bound at once.
        layout(list, 2000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    public static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    public static void idle() {
        // 200 ms of looper time is the default pause after a tap or screen change.
        idle(200);
    }

    public static void idle(long ms) {
        // idleFor advances the main looper's clock and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Only explicit intents work here, since the class comes from the intent's component.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("activity not built: " + intent.getComponent(), e);
        }
    }
}
