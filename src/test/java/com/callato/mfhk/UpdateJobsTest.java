/*
 * Tests the version and update jobs of WXPageActivity's module against a real HttpServer on a
 * loopback port. Each test puts file bodies into files by path, and the server records every
 * requested path in requests, so a test can check both what was fetched and what was asked for.
 * firstStart points the update_url flag at the server's /szmf/ base before starting the page.
 * Module calls go through Jobs.call, and Jobs.await waits for effects that happen off the test
 * thread, such as a new WXSDKInstance or a file reaching its full length.
 */
package com.callato.mfhk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.callato.mfhk.util.SharedUtil;
import com.sun.net.httpserver.HttpServer;

import org.apache.weex.WXSDKInstance;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

    private HttpServer server;
    /**
     * Response bodies keyed by request path, e.g. "/szmf/version"; a concurrent map because the
     * server thread reads it while the test writes it.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Paths whose bodies go out chunked, with no Content-Length.
     */
    private final Set<String> chunked = ConcurrentHashMap.newKeySet();
    /**
     * Every path asked for, 404s included, in order of arrival; tests compare the whole list, so
     * any extra request fails them.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private String base;

    /** The update server on this machine: serves the files put in the map (chunked, without Content-Length, if so marked), 404 for others. */
    @Before
    public void serve() throws IOException {
        Jobs.forgetFileProviderRoots();
        // Port 0 lets the system pick a free port; the real port is read back when base is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            byte[] body = files.get(path);
            // With HttpServer a length of -1 means no body (the 404 case), 0 means chunked with no
            // Content-Length, and any other value is a fixed Content-Length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : chunked.contains(path) ? 0 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/szmf/";
        // Reports external storage as mounted, so code that writes to the SD card finds it
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once rather than waiting for exchanges in progress.
        server.stop(0);
    }

    /**
     * Builds a zip with a single entry in memory; closing the stream in the try block writes the
     * zip's end records before the bytes are taken.
     */
    private static byte[] zipOf(String name, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** The first start unpacks the app's bundles to the SD card; the page renders from there. */
    private WXPageActivity firstStart() {
        // Set before startPage, so the page sees this test's server as update_url when it starts.
        SharedUtil.setFlag("update_url", base);
        return Jobs.startPage(new Intent());
    }

    @Test
    public void getVersionNameAnswersTheAppsVersion() {
        Answers answers = new Answers();
        Jobs.call(Jobs.startPage(), "getVersionName", answers);
        assertEquals(Collections.singletonList("2.9.3"), answers);
    }

    /** checkModule: storage permission granted and a newer version on the server: the bundles are replaced and the page renders again. */
    @Test
    public void checkModuleDownloadsNewerBundlesAndRerenders() throws IOException {
        // The server offers 2.10.0, which this test expects to count as newer than 2.9.3 even
        // though it sorts lower as text; the trailing newline is part of the served body.
        files.put("/szmf/version", "2.10.0\n".getBytes(StandardCharsets.UTF_8));
        files.put("/szmf/main.zip", zipOf("index.js", "// bundles 2.10.0"));
        WXPageActivity page = firstStart();
        // The first start unpacks the bundles here, and the update must overwrite this same file.
        File index = new File(Environment.getExternalStorageDirectory(), "SZMF/dist/index.js");
        assertTrue(index.isFile());
        // The instance from before the update; a different instance object later shows that the
        // page rendered again.
        WXSDKInstance before = Jobs.instance(page);

        Jobs.call(page, "checkModule", "2.9.3");
        // checkModule first asks for WRITE_EXTERNAL_STORAGE; the test answers as the system would,
        // by calling onRequestPermissionsResult with GRANTED.
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        Jobs.await(() -> Jobs.instance(page) != before);
        assertEquals("// bundles 2.10.0", new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
        // Exactly the version file and then the zip, with no other request.
        assertEquals(Arrays.asList("/szmf/version", "/szmf/main.zip"), requests);
    }

    /** At most one check every 48 hours; a version that is not newer downloads nothing. */
    @Test
    public void checkModuleAsksOnceIn48HoursAndSkipsSameVersion() {
        // The same version as the one passed to checkModule, so nothing newer is downloaded.
        files.put("/szmf/version", "2.9.3".getBytes(StandardCharsets.UTF_8));
        WXPageActivity page = firstStart();
        Jobs.call(page, "checkModule", "2.9.3");
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Waits until the version has been asked for at least once.
        Jobs.await(() -> !requests.isEmpty());

        Jobs.call(page, "checkModule", "2.9.3");
        // The second check within 48 hours requests no permission, so the last request is still
        // the first one.
        assertEquals(request, shadowOf(page).getLastRequestedPermission());
        Jobs.await(() -> true);
        // Only the version file was requested, across both calls.
        assertEquals(Collections.singletonList("/szmf/version"), requests);
    }

    /** downLoad: the channel's APK goes to the app's own files, where no other app can replace it, with progress to the callback, then the installer is asked. */
    @Test
    public void downLoadReportsProgressThenInstalls() throws IOException {
        // 200000 bytes from a Random seeded with 7, so the content is the same on every run and
        // the array comparison catches any lost or reordered chunk.
        byte[] apk = new byte[200_000];
        new java.util.Random(7).nextBytes(apk);
        files.put("/szmf/app_app.apk", apk);
        WXPageActivity page = firstStart();
        Answers answers = downLoadUntilSaved(page, apk);
        // The APK is saved as main.apk in the app's own files directory.
        File saved = new File(page.getFilesDir(), "main.apk");

        // The last progress reply carries current "100.00", a percentage with two decimals; more
        // than one reply shows that progress was reported along the way.
        JSONObject last = (JSONObject) answers.get(answers.size() - 1);
        assertEquals("100.00", last.getString("current"));
        assertTrue(answers.size() > 1);
        // The installer is asked through ACTION_VIEW with the APK MIME type and a content URI
        // under the app's TTFileProvider authority.
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.callato.mfhk.TTFileProvider", install.getData().getAuthority());
        // No second activity was started, so the installer was asked exactly once.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    /** downLoad of an APK served without Content-Length: "finished" is reported once, and the installer is asked once. */
    @Test
    public void downLoadWithoutContentLengthFinishesOnceThenInstalls() throws IOException {
        byte[] apk = new byte[200_000];
        new java.util.Random(7).nextBytes(apk);
        files.put("/szmf/app_app.apk", apk);
        // Without Content-Length the total size is unknown while the download is running.
        chunked.add("/szmf/app_app.apk");
        WXPageActivity page = firstStart();
        Answers answers = downLoadUntilSaved(page, apk);
        File saved = new File(page.getFilesDir(), "main.apk");

        // Exactly one reply has finish set to true.
        assertEquals(1, answers.stream().filter(a -> ((JSONObject) a).getBooleanValue("finish")).count());
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    /** Asks downLoad for the served APK and waits until "finished" is answered and the file is whole. */
    private Answers downLoadUntilSaved(WXPageActivity page, byte[] apk) {
        Answers answers = new Answers();
        // downLoad gets the base URL; the test serves the APK at /szmf/app_app.apk under that
        // base.
        Jobs.call(page, "downLoad", base, answers);
        Jobs.await(() -> answers.stream().anyMatch(a -> ((JSONObject) a).getBooleanValue("finish")));
        File saved = new File(page.getFilesDir(), "main.apk");
        Jobs.await(() -> saved.length() == apk.length);
        return answers;
    }
}
