package com.yahoo.mashebem.yoyoemojination;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.Assets;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

/**
 * Shared steps of the job tests: fresh back-end stand-ins, the main looper run as the device would,
 * and the host's part of following one activity to the next that it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    @Before
    public void freshBackend() {
        if (System.getenv("APP_LOG") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        FirebaseAuth.resetForTesting();
        FirebaseDatabase.resetForTesting();
        FirebaseFirestore.resetForTesting();
        // One external storage folder, as on a device: the public pictures folder lies under it.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The back end's own configuration, which no client writes: the challenge tag asset.
        Assets tag = new Assets();
        tag.setId("tag");
        tag.setPath("#yoyo");
        FirebaseFirestore.getInstance().collection(RuntimeEnvironment.getApplication().getString(R.string.challenger))
                .document(RuntimeEnvironment.getApplication().getString(R.string.tag)).set(tag);
        // The tests reach no network: a web address fails at once, as it does offline, and the app
        // takes its fallback. Files that the Storage stand-in serves load as usual.
        Glide.tearDown();
        Glide.get(RuntimeEnvironment.getApplication()).getRegistry()
                .replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
                    @Override
                    public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factory) {
                        return new Offline();
                    }

                    @Override
                    public void teardown() {
                    }
                });
    }

    /** Runs what is posted to the main looper, delayed posts included, with time for background work. */
    protected static void idle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static final class Offline implements ModelLoader<GlideUrl, InputStream>, DataFetcher<InputStream> {
        @Override
        public LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height, Options options) {
            return new LoadData<>(url, this);
        }

        @Override
        public boolean handles(GlideUrl url) {
            return true;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            callback.onLoadFailed(new IOException("offline"));
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }

    /** The result of a back-end call, once the main looper has run it. */
    protected static <T> T await(Task<T> task) {
        idle();
        return task.getResult();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one started last, as the host would. */
    protected static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Fills in and sends the register screen, reached from the app's start; returns that screen. */
    protected static Activity register(String email, String password, String username) {
        return register(email, password, username, "");
    }

    /** The same, with a business description: a business account. */
    protected static Activity register(String email, String password, String username, String description) {
        Activity welcome = follow(start(MainActivity.class, new Intent()));
        click(welcome, R.id.register_button);
        Activity register = follow(welcome);
        type(register, R.id.register_email, email);
        type(register, R.id.register_password, password);
        type(register, R.id.register_username, username);
        type(register, R.id.register_description, description);
        click(register, R.id.register_button);
        return register;
    }

    /** Registers through the app from its start and sets up a standard account; returns the feed. */
    protected static MainActivity signUp(String email, String password, String username) {
        Activity setup = follow(follow(register(email, password, username)));
        click(setup, R.id.setup_done);
        return ready((MainActivity) follow(setup));
    }

    /** Signs out and back in through the app's screens. */
    protected static MainActivity signIn(String email, String password) {
        FirebaseAuth.getInstance().signOut();
        Activity welcome = follow(start(MainActivity.class, new Intent()));
        click(welcome, R.id.login_button);
        Activity login = follow(welcome);
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, password);
        click(login, R.id.login_button);
        return ready((MainActivity) follow(login));
    }

    /** Waits until the splash has handed over to the feed: its image work runs in the background. */
    protected static MainActivity ready(MainActivity main) {
        for (int i = 0; i < 20 && main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.main_fragment)) == null; i++) {
            idle();
        }
        return main;
    }
}
