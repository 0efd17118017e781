/*
 * Starts one of the two screens under native graphics and shows what it drew. The intent is built
 * from system properties. The activity is set up, and the main looper is idled so posted work
 * runs. Then the visible view tree is printed depth-first from the decor view, and the decor is
 * drawn into a bitmap of its own size and saved as PNG.
 */
package com.callato.mfhk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a phone would (the manifest's Application, then the screen), prints the view
 * tree and writes a screenshot. Not part of the test suite; run it with the README's command.
 * System properties: start.screen (main|web), start.bundle (the bundleUrl extra), start.uri (the
 * intent's data), start.png (the screenshot's path).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Mounts external storage before the screen starts, for any code that reads or writes it
        // during setup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Class<? extends Activity> screen = "web".equals(System.getProperty("start.screen"))
                ? WebViewActivity.class : WXPageActivity.class;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.callato.mfhk", screen.getName());
        String uri = System.getProperty("start.uri");
        // An empty property counts as absent. A given uri drops the MAIN action and becomes the
        // intent's data instead.
        if (uri != null && !uri.isEmpty()) {
            intent.setAction(null);
            intent.setData(Uri.parse(uri));
        }
        String bundle = System.getProperty("start.bundle");
        if (bundle != null && !bundle.isEmpty()) {
            intent.putExtra("bundleUrl", bundle);
        }
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getSimpleName());
        print(decor, "");
        // Width and height are at least 1, because createBitmap rejects a zero size, which the
        // decor has if it was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The default is target/screen.png, relative to the working directory; FileOutputStream
        // throws if that folder does not exist.
        String png = System.getProperty("start.png", "target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static void print(View view, String indent) {
        // A view that is GONE or INVISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // An id with no resource entry makes getResourceEntryName throw; the line is then
            // printed without the id.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
            }
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of depth adds two spaces to the indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
