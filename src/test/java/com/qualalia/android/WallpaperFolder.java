package com.qualalia.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import wallpaperapi.WallpaperServer;

/** Test helper: a folder of images served by the stubs/ wallpaper server, which the app is pointed at. */
public class WallpaperFolder extends ExternalResource {
    File root;
    WallpaperServer server;
    String api;

    @Override
    protected void before() throws IOException {
        root = Files.createTempDirectory("wallpapers").toFile();
        server = new WallpaperServer(root);
        // Port 0 lets the system choose a free port. start returns the API base URL that the app
        // is pointed at.
        api = server.start(0);
        System.setProperty("bgr.api.url", api);
    }

    @Override
    protected void after() {
        server.stop();
        // Cleared so later tests do not resolve to a server that has stopped.
        System.clearProperty("bgr.api.url");
    }

    /** Adds an image (path relative to the folder) published minutesAgo minutes ago. */
    File add(String path, int minutesAgo) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        // A 4x4 PNG is enough to be a valid image file.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
        // The modification time serves as the publish time. The long literal keeps the product
        // from overflowing int: 3 days is 4320 minutes, or 259,200,000 ms.
        file.setLastModified(System.currentTimeMillis() - minutesAgo * 60000L);
        return file;
    }

    void write(String path, String text) throws IOException {
        Files.write(new File(root, path).toPath(), text.getBytes("UTF-8"));
    }

    /** Fetches a URL the way a download does (the server counts it). */
    static void fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.getInputStream().close();
    }

    /** Takes the system DownloadManager away from a screen, as on a device where it is turned off. */
    static void removeDownloadManager(Context context) {
        while (context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
        ((ShadowContextImpl) Shadow.extract(context)).removeSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** Runs the main looper until the condition holds (background work posts its results there). */
    static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 150 times, sleeping 20 ms and advancing the looper clock 50 ms each time,
        // about 3 s of real time. It returns quietly on timeout.
        for (int i = 0; i < 150 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
