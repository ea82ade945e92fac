/*
 * Runs the app in Robolectric without asserting anything: it builds one screen, draws its window
 * into a bitmap and saves that as a PNG. The screen comes from the launcher intent, or, when
 * -Dtext is set, from a text share sent to the class named by -Dactivity.
 */
package com.solberia.websiteshortcut;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: Robolectric is the host. Launches the app as the launcher would, or, given
 * -Dtext=..., shares that text with the screen named by -Dactivity=..., and writes a PNG of its
 * window to target/. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String text = System.getProperty("text");
        Intent intent;
        // Without -Dtext, the launch intent for the app's own package picks the screen that the
        // manifest marks as the launcher.
        if (text == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                    .setClassName(context, System.getProperty("activity", "com.solberia.websiteshortcut.view.MainActivity"));
        }
        // Loads the class named by the intent's component; a name that is not an Activity subclass
        // fails here.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs any work still posted to the main looper so that it appears in the drawing.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // Sized to the decor view after layout; native graphics are what paint real pixels into
        // it.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Strips the package and its dot, so com.solberia.websiteshortcut.view.MainActivity
        // becomes view.MainActivity.png; the target directory must already exist.
        File png = new File("target", screen.getName().substring(context.getPackageName().length() + 1) + ".png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(png);
    }
}
