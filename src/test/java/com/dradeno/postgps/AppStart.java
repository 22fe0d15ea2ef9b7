/*
 * Runs the app in Robolectric the way the launcher would: it reads the package's launch intent,
 * loads the named activity class by reflection and builds it through setup(). It then gives
 * background work a three-second window and walks the decor view tree, printing the visible text.
 * It also reports the latest toast if there is one, and draws the decor view into a bitmap written
 * as PNG.
 */
package com.dradeno.postgps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): the server stand-in, then the app as Android starts it, MyApplication
 * and the launcher activity; prints the screen's texts and saves a picture of it to
 * target/start.png. It scripts no user action.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        Context context = RuntimeEnvironment.getApplication();
        // The entry activity is read from the manifest through the package manager, so the test
        // follows whichever activity is marked as the launcher. If none is marked, launch is null
        // and the next line fails.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(c, launch).setup().get();
        // A fixed window of about 3000 ms. Each pass calls waitFor with a condition that is
        // already true and sleeps 100 ms, so roughly 30 passes run before the screen is read.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            TestSupport.waitFor(() -> true);
            Thread.sleep(100);
        }
        System.out.println("Screen: " + a.getClass().getName());
        print(a.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = a.getWindow().getDecorView();
        // The size comes from the layout done by setup() under the w360dp-h640dp qualifier. A zero
        // width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    /**
     * Depth-first, parent before children. A view that is not VISIBLE hides its whole subtree, and
     * every TextView subclass with non-empty text is printed, buttons included.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
