/*
 * Launches the app at its launcher and follows each screen that the current screen starts on its
 * own, for up to ten hops. It then prints every visible non-empty text of the final screen
 * depth-first, draws that screen's decor view into a bitmap and writes it as a PNG. The printing
 * and drawing run only after the looper has been idled, so pending layout and delayed starts have
 * already happened.
 */
package cn.com.melvonex.lxx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.com.melvonex.lxx.module.main.lanucher.LanucherActivity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the app from its launcher against the server stand-in, follows
 * the screens it opens by itself, prints the screen it reaches and saves it as target/screen.png.
 * Not part of the test run (its name does not end in Test).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(LanucherActivity.class).setup().get();
        // Each hop idles 600 ms so that delayed navigation, such as a splash timer, has fired. The
        // loop stops as soon as a screen starts nothing, or after ten screens.
        for (int i = 0; i < 10; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // Only the screen just launched is asked for its next started activity, so the chain
            // follows one screen to the next.
            screen = launch(next);
        }
        // The extra two seconds let the final screen finish its own pending work before it is
        // printed and drawn.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(root);
        // Bitmap.createBitmap throws on a zero width or height, so an unlaid-out view still gets a
        // 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory. If the target directory does
        // not exist, FileOutputStream throws.
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Skips any view that is not VISIBLE, together with its whole subtree. It prints TextView
     * texts in child order, recursing into groups.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
