/*
 * Drives parseYoutube against a served watch page and master playlist. It checks which variant URL
 * comes back as message 28 and what is written to youtube.m3u8 under the root path.
 */
package com.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.linklib.utils.Utils;
import com.utils.AppMain;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class YoutubeTest extends ServerTest {
    /**
     * Three variants at 360, 720 and 1080 lines; the 720 one is expected whenever a 1280x720 entry
     * is present.
     */
    static final String PLAYLIST = "#EXTM3U\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=1,RESOLUTION=640x360,CODECS=\"avc1\"\nhttps://cdn/360.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=2,RESOLUTION=1280x720,CODECS=\"avc1\"\nhttps://cdn/720.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=3,RESOLUTION=1920x1080,CODECS=\"avc1\"\nhttps://cdn/1080.m3u8\n";

    /** A watch page whose hlsManifestUrl, with escaped slashes, points at /pl.m3u8 on host. */
    static String page(String host) {
        return "<script>var cfg={\"hlsManifestUrl\":\"" + (host + "/pl.m3u8").replace("/", "\\/") + "\"};</script>";
    }

    private final List<String> got = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            got.add(msg.what + " " + msg.obj);
        }
    };

    private static String saved() throws Exception {
        return new String(Files.readAllBytes(new File(Utils.getRootPath(AppMain.getAppCtx()), "youtube.m3u8").toPath()), "UTF-8");
    }

    /** Resolves a watch page whose manifest is playlist, and gives the first message sent. */
    private String resolve(String playlist) throws InterruptedException {
        files.put("/watch", page(host));
        files.put("/pl.m3u8", playlist);
        ExActCls.Ins().parseYoutube(host + "/watch", handler);
        waitFor(() -> !got.isEmpty());
        return got.get(0);
    }

    @Test
    public void sends720VariantAsMessage28() throws Exception {
        assertEquals("28 https://cdn/720.m3u8", resolve(PLAYLIST));
        // The fetched playlist is expected to be saved unchanged.
        assertEquals(PLAYLIST, saved());
    }

    @Test
    public void readsResolutionThatEndsTheTag() throws Exception {
        // Without CODECS, RESOLUTION is the last attribute, with no comma after it.
        assertEquals("28 https://cdn/720.m3u8", resolve(PLAYLIST.replace(",CODECS=\"avc1\"", "")));
    }

    @Test
    public void sendsLastVariantWithout720() throws Exception {
        // 1280x718 is close to 720 but not equal, yet the last variant, 1080, is expected, so no
        // nearest match is made.
        assertEquals("28 https://cdn/1080.m3u8", resolve(PLAYLIST.replace("1280x720", "1280x718")));
    }

    @Test
    public void pageWithoutManifestSendsNothing() throws Exception {
        // Without hlsManifestUrl no message is sent and no playlist is requested, and youtube.m3u8
        // holds the page itself.
        files.put("/watch", "<html>no stream</html>");
        ExActCls.Ins().parseYoutube(host + "/watch", handler);
        waitFor(() -> requested.contains("/watch"));
        settle();
        assertTrue(got.isEmpty());
        assertFalse(requested.contains("/pl.m3u8"));
        assertEquals("<html>no stream</html>", saved());
    }
}
