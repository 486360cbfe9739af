package com.galroro;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import standin.HostsStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, not a test (its name is outside surefire's default includes, so plain
 * `mvn test` skips it): starts HostsStandIn on an empty folder, launches the real AppMain and
 * MainActivity on a 1280x720 landscape screen, prints the views on screen (activity and any
 * showing dialog) with their texts and writes target/app-launch.png.
 * Run: mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        try (HostsStandIn hosts = new HostsStandIn(Files.createTempDirectory("hosts").toFile())) {
            hosts.start();
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // let the first replies of the worker threads reach the UI thread
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2000);
            shadowOf(Looper.getMainLooper()).idle();

            View decor = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getClass().getName());
            print(decor, "");
            Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shot);
            decor.draw(canvas);

            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View top = dialog.getWindow().getDecorView();
                System.out.println("== " + dialog.getClass().getName());
                print(top, "");
                WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
                if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (attrs.dimAmount * 255), 0, 0, 0));
                }
                Rect at = new Rect();
                Gravity.apply(attrs.gravity, top.getWidth(), top.getHeight(), new Rect(0, 0, shot.getWidth(), shot.getHeight()), attrs.x, attrs.y, at);
                canvas.translate(at.left, at.top);
                top.draw(canvas);
            }
            File png = new File("target", "app-launch.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line.append(" \"").append(text.getText()).append('"');
            if (text.getText().length() == 0 && text.getHint() != null) line.append(" hint \"").append(text.getHint()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
