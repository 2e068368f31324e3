package com.prirara.video.editor.effect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;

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
        if (keyValues.length == 0) {
            System.clearProperty("remote.config.file");
            return;
        }
        Properties values = new Properties();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            values.setProperty(keyValues[i], keyValues[i + 1]);
        }
        try {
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

    private static void newProcess() {
        for (String[] entry : PROCESS_STATE) {
            try {
                Class<?> type = Class.forName(entry[0]);
                for (int i = 1; i < entry.length; i++) {
                    Field field = type.getDeclaredField(entry[i]);
                    field.setAccessible(true);
                    if (!Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    Class<?> t = field.getType();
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
                throw new IllegalStateException("process state " + String.join(".", entry), e);
            }
        }
    }

    /** The launcher activity, created, started and resumed. */
    public static ActivityController<? extends Activity> launch() {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        main.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The device's media library: the stand-in lists the media files on external storage.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LAUNCH_DELAY_MS));
        ActivityController<? extends Activity> front = startNext(launcher.get());
        if (launcher.get().isFinishing()) {
            launcher.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return front;
    }

    /**
     * Starts the activity that {@code from} last asked to start (as Android would) and returns it
     * created, started and resumed.
     */
    public static ActivityController<? extends Activity> startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new IllegalStateException(from.getClass().getSimpleName() + " started no activity");
        }
        return Robolectric.buildActivity(activityClass(next), next).setup();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("activity not built: " + intent.getComponent(), e);
        }
    }
}
