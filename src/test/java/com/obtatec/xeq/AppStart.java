/*
 * Launches the app through its splash and main activities with the engine service bound, as
 * MainScreenTest does, and lets the main looper settle. It then draws the whole window into an
 * ARGB_8888 bitmap, writes it as a PNG and prints the text of every visible, non-empty TextView,
 * walking the view tree depth first.
 */
package com.obtatec.xeq;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: the app starts from the launcher intent, its main screen is drawn to
 * target/start/main-screen.png and its visible text printed. Run only with -DappStart=true.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        // The engine service runs and the main screen binds to it, as on a device.
        MainScreenTest.startService();
        MainActivity main = MainScreenTest.launch(MainScreenTest.launcherIntent());
        // Runs work the launch posted to the main thread so the window is laid out and filled
        // before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which comes from the
        // w411dp-h891dp-xxhdpi qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/main-screen.png");
        // Creates target/start when it is missing; FileOutputStream would fail without the
        // directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen " + root.getWidth() + "x" + root.getHeight() + " drawn to " + file);
        printText(root);
    }

    private static void printText(View view) {
        // A view that is not VISIBLE hides its whole subtree, so the walk returns before looking
        // at any children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getGlobalVisibleRect is false for a view with no on-screen area, so text scrolled or
        // clipped out of sight is not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
