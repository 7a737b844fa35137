/*
 * Runs MainActivity under Robolectric against the ServerTest server and waits until its VideoView
 * receives the expected URI.
 */
package com.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.VideoView;

import com.utils.AppMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends ServerTest {

    private ActivityController<MainActivity> start(String expectedUri) throws InterruptedException {
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
        // The VideoView is the content frame's first child, since onCreate passes it to
        // setContentView.
        VideoView video = (VideoView) ((ViewGroup) ctl.get().findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> expectedUri.equals(shadowOf(video).getVideoURIString()));
        return ctl;
    }

    @Test
    public void startPlaysFirstChannelAndDestroyReleasesWorker() throws Exception {
        files.put("/1-1-4", ChalListTest.LIST);
        ActivityController<MainActivity> ctl = start("http://tv/a");
        assertEquals(3, AppMain.idChalMap.size());
        ExActCls worker = ExActCls.Ins();
        ctl.destroy();
        // After destroy, Ins() must give a new worker, not the released one.
        assertNotSame(worker, ExActCls.Ins());
    }

    @Test
    public void youtubeChannelPlaysResolvedStream() throws Exception {
        // The URL contains youtube, so playback goes through parseYoutube and ends on PLAYLIST's
        // 720 variant.
        files.put("/1-1-4", "{\"data\":[{\"category\":\"台灣\",\"name\":\"Y\",\"url\":\"" + host + "/youtube\",\"id\":1}]}");
        files.put("/youtube", YoutubeTest.page(host));
        files.put("/pl.m3u8", YoutubeTest.PLAYLIST);
        start("https://cdn/720.m3u8");
    }
}
