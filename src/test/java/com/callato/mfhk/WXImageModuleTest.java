/*
 * Drives the image module's choosePhoto and takePhoto through a started page's Weex instance,
 * acting for the user at each step. It grants the permission the page asks for, checks the intent
 * the page starts for a result, hands back a result, then waits for the answer in an Answers list.
 * The gallery test registers MediaProvider so the picked content Uri resolves to a PNG on external
 * storage. Both tests expect a file Uri of the image on disk.
 */
package com.callato.mfhk;

import static com.callato.mfhk.WXPageActivityTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.callato.mfhk.util.ActivityManager;
import com.callato.mfhk.util.SharedUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** WXImageModule through the registry: the page asks the permission, starts the picker and answers the image Uri. */
@RunWith(RobolectricTestRunner.class)
public class WXImageModuleTest {

    private WXPageActivity mPage;

    @Before
    public void setUp() {
        // Storage must read as mounted before the page starts, because both flows use external
        // storage paths.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Jobs.forgetFileProviderRoots();
        // The index is static and outlives a test in the same JVM, so it is reset before the page
        // starts.
        ActivityManager.mActivityIndex = 0;
        // With the zip flag set, the page loads its bundle from assets instead of unpacking to
        // storage first (see WXPageActivityTest).
        SharedUtil.setFlag("zip", true);
        mPage = start(null).get();
    }

    /**
     * Closes the stream it is given, so callers pass a new FileOutputStream inline; a 4x4 bitmap
     * makes a small valid PNG.
     */
    static void writePng(OutputStream out) throws Exception {
        try (OutputStream o = out) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** Waits for Glide's load, which answers the callback from its own threads. */
    private static void awaitAnswer(Answers answers) throws InterruptedException {
        // Runs at most 200 rounds of idling plus a 10 ms sleep, about 2 s in all; on timeout it
        // returns quietly and the caller's assertion fails.
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Checks that the last request asked for just this permission with this code, grants it
     * through the page's own handler, and returns what the page then started for a result.
     */
    private ShadowActivity.IntentForResult grant(String permission, int requestCode) {
        ShadowActivity.PermissionsRequest request = shadowOf(mPage).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        mPage.onRequestPermissionsResult(requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        return shadowOf(mPage).getNextStartedActivityForResult();
    }

    @Test
    public void choosePhotoOpensTheGalleryAndAnswersThePickedImage() throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/a.png");
        picture.getParentFile().mkdirs();
        writePng(new FileOutputStream(picture));
        // Sets the path MediaProvider returns, so resolving the picked content Uri yields the PNG
        // just written.
        Robolectric.buildContentProvider(MediaProvider.class).create("media").get().mPath = picture.getPath();
        SharedUtil.setFlag("check", "3.0.0");
        Answers answers = new Answers();
        mPage.mInstance.callModuleMethod("image", "choosePhoto", answers);

        ShadowActivity.IntentForResult gallery = grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, 10);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(10, gallery.requestCode);
        shadowOf(mPage).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        awaitAnswer(answers);
        // The answer is the file Uri on disk, not the content Uri the picker returned.
        assertEquals(Uri.fromFile(picture).toString(), answers.get(0));
    }

    @Test
    public void takePhotoOpensTheCameraAndAnswersThePhoto() throws Exception {
        Answers answers = new Answers();
        mPage.mInstance.callModuleMethod("image", "takePhoto", answers);

        ShadowActivity.IntentForResult camera = grant(Manifest.permission.CAMERA, 9);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes to a file provider Uri whose last segment names the file under SZMF.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.callato.mfhk.TTFileProvider", output.getAuthority());
        File photo = new File(Environment.getExternalStorageDirectory(), "SZMF/" + output.getLastPathSegment());
        // No camera runs here, so the test writes the photo itself; the result carries no data
        // because the photo is at the output Uri.
        writePng(new FileOutputStream(photo));
        shadowOf(mPage).receiveResult(camera.intent, Activity.RESULT_OK, null);
        awaitAnswer(answers);
        assertEquals(Uri.fromFile(photo).toString(), answers.get(0));
    }

    /** The gallery's media store: answers the file path of the picked picture. */
    public static class MediaProvider extends ContentProvider {
        String mPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Returns one DATA column and one row for any Uri or selection, so every query
            // resolves to mPath.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{mPath});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
