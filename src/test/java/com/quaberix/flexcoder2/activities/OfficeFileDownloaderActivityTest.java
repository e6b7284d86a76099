/*
 * Exercises OfficeFileDownloaderActivity from its url extra to the viewer it opens or the error
 * dialog it shows. Files are saved under external storage in a folder named by the MD5 of the full
 * URL. Tests cover storage permission answers, an existing file, failed and broken downloads, and
 * back presses before or during a transfer. Local JDK HttpServer instances let a test cut a
 * response short or stall it. Asynchronous work is driven by idling the main looper in short steps
 * until a condition holds.
 */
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
import com.quaberix.flexcoder2.utilities.SecurityUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The downloader, with the REST stand-in of stubs/ serving on localhost:8080.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficeFileDownloaderActivityTest {

    /**
     * Served file whose bytes must equal stubs/report.rtf once downloaded.
     */
    private static final String REPORT = "http://localhost:8080/report.rtf";
    /**
     * The downloader asks for both permissions together, and its answer handling reads them in
     * this order.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * A host activity started before each test, whose shadow is used to read started intents.
     */
    private ActivityPortraid app;
    /**
     * Expected save path; a test that uses another URL must reassign it before asserting on it.
     */
    private File report;

    @Before
    public void startApp() {
        app = Robolectric.buildActivity(ActivityPortraid.class).setup().get();
        report = saved(REPORT);
    }

    private static File saved(String url) {
        // Hashing the whole URL, query included, to 32 hex digits gives each URL its own folder
        // even when file names match.
        return new File(Environment.getExternalStorageDirectory(), "quaberix/" + SecurityUtils.textToMD5(url, 32) + "/report.rtf");
    }

    private static OfficeFileDownloaderActivity download(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfficeFileDownloaderActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(OfficeFileDownloaderActivity.class, intent).setup().get();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Sleeping before each idle gives the background thread time; after 500 rounds, about five
        // seconds, it returns without failing, so callers assert afterwards.
        for (int tries = 0; tries < 500 && !done.getAsBoolean(); tries++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the download fails, and returns the error dialog that it shows. */
    private static AlertDialog errorDialog(Activity downloader) throws InterruptedException {
        View progress = downloader.findViewById(R.id.downloadingProgressBar);
        // The progress bar is hidden when the download ends, which is when the dialog can be read.
        idleUntil(() -> progress.getVisibility() == View.GONE);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("HATA: Dosya indirilemedi..", shadowOf(dialog).getTitle());
        return dialog;
    }

    private void assertViewerOpened() {
        // Pops the next started intent, so a second call sees the intent after it.
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(report), viewer.getData());
        // The viewer gets a file URI and the RTF MIME type, letting the platform pick an app.
        assertEquals("text/rtf", viewer.getType());
    }

    @Test
    public void downloadOpensTheViewer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        OfficeFileDownloaderActivity downloader = download(REPORT);
        idleUntil(downloader::isFinishing);

        // Full progress shows the whole file was counted before the viewer opened.
        assertEquals(100, ((ProgressBar) downloader.findViewById(R.id.downloadingProgressBar)).getProgress());
        assertEquals(Files.readString(new File("stubs/report.rtf").toPath()), Files.readString(report.toPath()));
        assertViewerOpened();
    }

    @Test
    public void fileAlreadyThereIsOpenedWithoutDownload() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Writing the file first makes the downloader find it and open it as it is.
        report.getParentFile().mkdirs();
        Files.writeString(report.toPath(), "kept");
        idleUntil(download(REPORT)::isFinishing);

        assertEquals("kept", Files.readString(report.toPath()));
        assertViewerOpened();

        // Another URL that ends with the same name is downloaded, not taken for the kept file.
        idleUntil(download(REPORT + "?v=2")::isFinishing);
        // The path is taken from the viewer intent, since its folder comes from the hash of the
        // other URL.
        File other = new File(shadowOf(app).getNextStartedActivity().getData().getPath());
        assertEquals(Files.readString(new File("stubs/report.rtf").toPath()), Files.readString(other.toPath()));
    }

    @Test
    public void permissionsAreRequestedAndTheAnswerDecides() throws Exception {
        OfficeFileDownloaderActivity denied = download(REPORT);
        // With no permissions granted, the downloader asks for them under request code 1006.
        assertEquals(1006, shadowOf(denied).getLastRequestedPermission().requestCode);
        // One denied permission is enough to finish, even though the other was granted.
        denied.onRequestPermissionsResult(1006, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(denied.isFinishing());
        OfficeFileDownloaderActivity interrupted = download(REPORT);
        // An empty result array, as when the request is interrupted, also finishes without
        // downloading.
        interrupted.onRequestPermissionsResult(1006, STORAGE, new int[0]);
        assertTrue(interrupted.isFinishing());
        assertFalse(report.exists());

        OfficeFileDownloaderActivity granted = download(REPORT);
        granted.onRequestPermissionsResult(1006, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idleUntil(granted::isFinishing);
        assertViewerOpened();
    }

    @Test
    public void failedDownloadShowsTheErrorDialog() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        OfficeFileDownloaderActivity downloader = download("http://localhost:8080/missing.rtf");
        AlertDialog dialog = errorDialog(downloader);
        // The downloader waits for the dialog's button before finishing.
        assertFalse(downloader.isFinishing());
        assertEquals("TAMAM", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(downloader.isFinishing());

        // A URL that can't be parsed fails the same way.
        errorDialog(download("report.rtf"));
    }

    @Test
    public void brokenDownloadLeavesNoFile() throws Exception {
        // A server that sends part of the file and then drops the connection.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/report.rtf", exchange -> {
            // A length of 0 makes the server send the body in chunks with no announced length, so
            // the client cannot tell early that it is cut short.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[1024]);
            exchange.getResponseBody().flush();
            // Throwing drops the connection mid-body, so the client's read fails after 1024 bytes.
            throw new IOException("dropped");
        });
        server.start();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
            String url = "http://localhost:" + server.getAddress().getPort() + "/report.rtf";
            errorDialog(download(url));
            // The partly written file must be deleted when the download fails.
            assertFalse(saved(url).exists());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void backBeforeTheDownloadStartsFetchesNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        List<Runnable> waiting = new ArrayList<>();
        // AsyncTask work is queued in this list instead of run, so back is pressed before the
        // download starts.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        OfficeFileDownloaderActivity downloader = download(REPORT);
        downloader.onBackPressed();
        // Running the queued work after the back press must find the download cancelled.
        waiting.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(downloader.isFinishing());
        assertFalse(report.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backCancelsTheDownload() throws Exception {
        // A server that sends part of the file and then stalls, so that the download is under way.
        final CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/report.rtf", exchange -> {
            // Announcing 4096 bytes but sending 1024 leaves the client blocked on a read.
            exchange.sendResponseHeaders(200, 4096);
            OutputStream body = exchange.getResponseBody();
            body.write(new byte[1024]);
            body.flush();
            try {
                // The handler stalls here until released, keeping the download under way.
                release.await();
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        server.start();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
            String url = "http://localhost:" + server.getAddress().getPort() + "/report.rtf";
            // The field is reassigned so that the checks below use this URL's save path.
            report = saved(url);
            OfficeFileDownloaderActivity downloader = download(url);
            // A non-empty file shows the first bytes were written before back is pressed.
            idleUntil(() -> report.length() > 0);
            assertTrue(report.length() > 0);

            // The JDK's connection, unlike Android's, closes only once the blocked read returns.
            new Thread(() -> {
                // Releasing after a delay lets the back press land while the read is still
                // blocked.
                SystemClock.sleep(200);
                release.countDown();
            }).start();
            downloader.onBackPressed();
            // Gives the background thread time to return from the read and clean up before the
            // looper runs its results.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(downloader.isFinishing());
            assertFalse(report.exists());
            // A cancelled download shows no error dialog and opens no viewer.
            assertNull(ShadowDialog.getLatestDialog());
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            // Releasing again in finally frees the handler if an assertion failed first, so stop
            // can return.
            release.countDown();
            server.stop(0);
        }
    }
}
