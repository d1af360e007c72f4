/*
 * Each test runs a fresh StandInServer on a free port, serving two files written to a temporary
 * folder: 50000 seeded random bytes as track.ogg and a short HTML page as page.html. Requests
 * reach AudioCacheService as start intents that carry an action and a FROM_URI extra. After each
 * one, Host delivers the start requests that follow, so most checks can read the service state
 * right away. Outcomes that finish later, such as deletes and cancels, are polled with await while
 * the main looper runs, and broadcasts are read back from the application's shadow.
 */
package com.belsanex.SurahAlBaqara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.belsanex.SurahAlBaqara.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * The audio cache: downloads from the stand-in server through AudioCacheService and its
 * FileDownloader, deleting, cancelling, refusing HTML, saving and loading, the offline path, and the
 * activity's binding.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    /**
     * Prefix of the extra keys; the tests join it with FROM_URI, TO_PATH, FILE and FILENAME.
     */
    private static final String X = "com.belsanex.SurahAlBaqara.extra.";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    /**
     * Filled from Random(1) before each test, so the stored file can be compared byte for byte
     * with what was served.
     */
    private final byte[] track = new byte[50000];

    @Before
    public void startServer() throws Exception {
        new Random(1).nextBytes(track);
        Files.write(folder.newFile("track.ogg").toPath(), track);
        Files.write(folder.newFile("page.html").toPath(), "<html><body>moved</body></html>".getBytes());
        // Port 0 lets the server take a free port, which url reads back through getPort.
        server = new StandInServer(folder.getRoot(), 0);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getPort() + "/" + name;
    }

    private ServiceController<AudioCacheService> cacheService() {
        // The service is only created here; each request supplies its own intent and start id.
        return Robolectric.buildService(AudioCacheService.class).create();
    }

    /** Sends the service an action with FROM_URI, as the activity does when not bound. */
    private void request(ServiceController<AudioCacheService> controller, String action, String uri)
            throws Exception {
        // Every request uses start id 1. runStartedServices then delivers the requests the service
        // itself made, such as the download.
        controller.withIntent(new Intent("com.belsanex.SurahAlBaqara.AudioCache.action." + action)
                .putExtra(X + "FROM_URI", uri)).startCommand(0, 1);
        Host.runStartedServices();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds with a 20 ms sleep give a condition about ten seconds before the test
        // fails. The looper is idled in each round, so main-thread callbacks posted from worker
        // threads can run.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Throws if nothing has been broadcast yet.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void downloadStoresTheFileAnswersAlreadyInCacheAndDeleteRemovesIt() throws Exception {
        ServiceController<AudioCacheService> controller = cacheService();
        AudioCacheService service = controller.get();
        String uri = url("track.ogg");

        request(controller, "DOWNLOAD", uri);
        // The path is read after the download, so it is the file the service actually wrote.
        File file = new File(service.getFilePath(uri));
        assertTrue(service.isDownloaded(uri));
        assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));
        assertArrayEquals(track, Files.readAllBytes(file.toPath()));
        // The file must sit directly in the service's cache directory, not in a subfolder.
        assertEquals(new File(service.getCacheDirPath()), file.getParentFile());

        // A second DOWNLOAD of a stored uri fetches nothing; it broadcasts ALREADY_IN_CACHE and
        // gives the existing path as TO_PATH.
        request(controller, "DOWNLOAD", uri);
        assertEquals("com.belsanex.SurahAlBaqara.AudioCache.broadcast.ALREADY_IN_CACHE", lastBroadcast().getAction());
        assertEquals(file.getPath(), lastBroadcast().getStringExtra(X + "TO_PATH"));

        request(controller, "DELETE", uri);
        // The delete finishes later, so the test waits for it. Afterwards the entry is READY again
        // rather than gone.
        await(() -> !service.isDownloaded(uri));
        assertFalse(file.exists());
        assertEquals(CacheState.READY, service.getStatus(uri));
        assertEquals("com.belsanex.SurahAlBaqara.AudioCache.broadcast.DELETED", lastBroadcast().getAction());
    }

    @Test
    public void aDeleteThatEndsAfterTheServiceIsGoneStillRemovesTheFile() throws Exception {
        ServiceController<AudioCacheService> controller = cacheService();
        String uri = url("track.ogg");
        request(controller, "DOWNLOAD", uri);
        File file = new File(controller.get().getFilePath(uri));

        // The service is destroyed as soon as the delete is accepted, so removing the file must
        // not need the service to still exist.
        assertTrue(controller.get().deleteDownload(uri));
        controller.destroy();
        await(() -> !file.exists());
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        AudioCacheService service = cacheService().get();
        String uri = url("live");
        // The download is driven by hand here, not through Host, so that the next started intent
        // can be taken and run in a FileDownloader.
        assertTrue(service.startDownload(uri, false, false));
        Intent download = shadowOf(app).getNextStartedService();
        // the downloader runs on its own worker thread, as on a device
        ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class, download)
                .create().startCommand(0, 1);
        await(() -> service.getStatus(uri) == CacheState.DOWNLOADING);

        service.cancelDownload(uri);
        // cancelDownload makes a new start request, which is delivered to the same downloader with
        // start id 2.
        downloader.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        await(() -> service.getStatus(uri) == CacheState.CANCELLED);
        String path = service.getFilePath(uri);
        assertFalse(new File(path).exists());
        // Neither the final file nor its .part file is left behind after a cancel.
        assertFalse(new File(path + ".part").exists());
        assertFalse(service.isDownloaded(uri));
        downloader.destroy();
    }

    @Test
    public void anHtmlAnswerIsRefused() throws Exception {
        ServiceController<AudioCacheService> controller = cacheService();
        AudioCacheService service = controller.get();
        String uri = url("page.html");

        request(controller, "DOWNLOAD", uri);
        // An HTML answer ends as ERROR and leaves no file, and the FILE extra of the last
        // broadcast mentions text/html.
        assertEquals(CacheState.ERROR, service.getStatus(uri));
        assertFalse(service.isDownloaded(uri));
        assertFalse(new File(service.getFilePath(uri)).exists());
        assertTrue(lastBroadcast().getStringExtra(X + "FILE").contains("text/html"));
    }

    @Test
    public void theCacheSurvivesASaveAndALoadIntoANewService() throws Exception {
        String uri = url("track.ogg");
        ServiceController<AudioCacheService> first = cacheService();
        // switchCache starts services of its own, and they are run before the download is
        // requested.
        first.get().switchCache("test_cache.dat");
        Host.runStartedServices();
        request(first, "DOWNLOAD", uri);
        String path = first.get().getFilePath(uri);
        // Destroying the first service leads to a save, and running the started services writes
        // test_cache.dat into the files directory.
        first.destroy();
        Host.runStartedServices();
        assertTrue(new File(app.getFilesDir(), "test_cache.dat").exists());

        AudioCacheService second = cacheService().get();
        // A new service starts empty; only loading the saved file brings back the entry and its
        // path.
        assertFalse(second.hasItem(uri));
        second.switchCache("test_cache.dat");
        Host.runStartedServices();
        assertTrue(second.isDownloaded(uri));
        assertEquals(path, second.getFilePath(uri));
        assertEquals(CacheState.DOWNLOADED, second.getStatus(uri));
    }

    @Test
    public void offlineNothingIsDownloaded() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network is set as the active network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        AudioCacheService service = cacheService().get();
        String uri = url("track.ogg");

        // Offline, startDownload refuses at once: nothing is started and the uri gets no entry, so
        // its status is NONE.
        assertFalse(service.startDownload(uri, false, false));
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals(CacheState.NONE, service.getStatus(uri));
    }

    @Test
    public void theActivityBindsTheCacheServiceAndSwitchesToItsCacheFile() throws Exception {
        // Media info is set before the activity is built, the same way as at app start.
        Host.decodeAs(60000);
        ActivityController<Audio162054> controller = Robolectric.buildActivity(Audio162054.class).setup();
        Audio162054 activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.serviceBound);
        AudioCacheService service = activity.audioCacheService;
        assertNotNull(service);

        Intent load = null;
        // Keeps the last AudioCacheLoader start and skips intents whose component is null.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (started.getComponent() != null
                    && AudioCacheLoader.class.getName().equals(started.getComponent().getClassName())) {
                load = started;
            }
        }
        assertEquals("Audio162054_cache.dat", load.getStringExtra(X + "FILENAME"));
        // The loader runs by hand on this thread. The main looper is then idled so that the
        // service takes the new file name.
        Robolectric.buildService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Audio162054_cache.dat", service.currentFileName);

        // Pausing and stopping the activity unbinds it from the cache service.
        controller.pause().stop();
        assertFalse(activity.serviceBound);
    }
}
