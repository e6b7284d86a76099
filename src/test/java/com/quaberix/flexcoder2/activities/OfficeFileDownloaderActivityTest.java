package com.quaberix.flexcoder2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;

import com.quaberix.flexcoder.activities.ActivityPortraid;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The downloader, with the REST stand-in of stubs/ serving on localhost:8080.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficeFileDownloaderActivityTest {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private ActivityPortraid app;
    private File report;

    @Before
    public void startApp() {
        app = Robolectric.buildActivity(ActivityPortraid.class).setup().get();
        report = new File(Environment.getExternalStorageDirectory(), "quaberix/report.rtf");
    }

    private static OfficeFileDownloaderActivity download(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfficeFileDownloaderActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(OfficeFileDownloaderActivity.class, intent).setup().get();
    }

    private static void idleUntil(Activity activity, boolean finished) throws InterruptedException {
        for (int tries = 0; tries < 500 && activity.isFinishing() != finished; tries++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void assertViewerOpened() {
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(report), viewer.getData());
        assertEquals("text/rtf", viewer.getType());
    }

    @Test
    public void downloadOpensTheViewer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        OfficeFileDownloaderActivity downloader = download("http://localhost:8080/report.rtf");
        idleUntil(downloader, true);

        assertEquals(100, ((ProgressBar) downloader.findViewById(R.id.downloadingProgressBar)).getProgress());
        assertEquals(Files.readString(new File("stubs/report.rtf").toPath()), Files.readString(report.toPath()));
        assertViewerOpened();
    }

    @Test
    public void fileAlreadyThereIsOpenedWithoutDownload() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        report.getParentFile().mkdirs();
        Files.writeString(report.toPath(), "kept");
        idleUntil(download("http://localhost:8080/report.rtf"), true);

        assertEquals("kept", Files.readString(report.toPath()));
        assertViewerOpened();
    }

    @Test
    public void permissionsAreRequestedAndTheAnswerDecides() throws Exception {
        OfficeFileDownloaderActivity denied = download("http://localhost:8080/report.rtf");
        assertEquals(1006, shadowOf(denied).getLastRequestedPermission().requestCode);
        denied.onRequestPermissionsResult(1006, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(denied.isFinishing());
        OfficeFileDownloaderActivity interrupted = download("http://localhost:8080/report.rtf");
        interrupted.onRequestPermissionsResult(1006, STORAGE, new int[0]);
        assertTrue(interrupted.isFinishing());
        assertFalse(report.exists());

        OfficeFileDownloaderActivity granted = download("http://localhost:8080/report.rtf");
        granted.onRequestPermissionsResult(1006, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idleUntil(granted, true);
        assertViewerOpened();
    }

    @Test
    public void failedDownloadShowsTheErrorDialog() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        OfficeFileDownloaderActivity downloader = download("http://localhost:8080/missing.rtf");
        AlertDialog dialog = null;
        for (int tries = 0; tries < 500 && dialog == null; tries++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        }

        assertEquals("HATA: Dosya indirilemedi..", shadowOf(dialog).getTitle());
        assertEquals(View.GONE, downloader.findViewById(R.id.downloadingProgressBar).getVisibility());
        assertFalse(downloader.isFinishing());
        assertEquals("TAMAM", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(downloader.isFinishing());
    }

    @Test
    public void backCancelsTheDownload() throws Exception {
        // A server that sends part of the file and then stalls, so that the download is under way.
        final CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/report.rtf", exchange -> {
            exchange.sendResponseHeaders(200, 4096);
            OutputStream body = exchange.getResponseBody();
            body.write(new byte[1024]);
            body.flush();
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        server.start();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
            OfficeFileDownloaderActivity downloader = download("http://localhost:" + server.getAddress().getPort() + "/report.rtf");
            for (int tries = 0; tries < 500 && report.length() == 0; tries++) {
                Thread.sleep(10);
            }
            assertTrue(report.length() > 0);

            // The JDK's connection, unlike Android's, closes only once the blocked read returns.
            new Thread(() -> {
                SystemClock.sleep(200);
                release.countDown();
            }).start();
            downloader.onBackPressed();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(downloader.isFinishing());
            assertFalse(report.exists());
            assertNull(ShadowDialog.getLatestDialog());
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            release.countDown();
            server.stop(0);
        }
    }
}
