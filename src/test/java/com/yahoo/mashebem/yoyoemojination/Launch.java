/*
 * Starts the app as a launcher would, then builds each activity the previous one starts until one
 * starts nothing. The last activity is the screen a user lands on. Its window is drawn into a
 * bitmap and written as a PNG. printTexts then walks the view tree and prints what a user would
 * read.
 */
package com.yahoo.mashebem.yoyoemojination;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): does the host's part under Robolectric. It starts the launcher
 * activity from the manifest, follows the activities it starts, lets the main looper run, saves a
 * picture of the window to target/launch.png and prints the texts on screen.
 * Run with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        Activity app = null;
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent names no component, so on the first pass the resolved launcher
        // activity's class name is used. Intents the app starts are used with the component they
        // name.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // The loop ends once an activity starts no other, leaving app as the last one built.
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent() != null
                    ? intent.getComponent().getClassName() : info.activityInfo.name).asSubclass(Activity.class);
            app = Robolectric.buildActivity(type, intent).setup().get();
            // The main looper is idled before the next started activity is read, so activities
            // started from posted work are caught too.
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        View root = app.getWindow().getDecorView();
        // Width and height are kept at 1 or more because createBitmap rejects zero sizes, which a
        // window that has not been laid out reports.
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing " + app.getClass().getSimpleName() + ":");
        printTexts(root);
    }

    /**
     * Walks depth-first in child order, skipping any view that is not VISIBLE together with its
     * whole subtree. A TextView with text prints that text. An empty one prints its hint in
     * parentheses, and one with neither prints nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty()) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
