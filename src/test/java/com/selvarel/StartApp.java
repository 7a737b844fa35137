/*
 * A manual run against a real data server: it starts MainActivity, lets it work, then prints the
 * kinds, the channel count, the playing URI and whether an update dialog appeared.
 */
package com.selvarel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.selvarel.datas.Kind;
import com.utils.AppMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app under Robolectric against the data server named by data.host (README); not in the test run. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
        VideoView video = (VideoView) ((ViewGroup) ctl.get().findViewById(android.R.id.content)).getChildAt(0);
        // Runs at least 50 rounds (about 1 s) even after playback starts, leaving the update check
        // time, and stops after 150 rounds (about 3 s) if nothing plays.
        for (int i = 0; i < 150 && (shadowOf(video).getVideoURIString() == null || i < 50); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        StringBuilder kinds = new StringBuilder();
        // kindKeys is still null if the scan set nothing.
        if (AppMain.kindKeys != null) {
            for (Kind k : AppMain.kindKeys) {
                kinds.append(k.getName()).append(' ');
            }
        }
        System.out.println("kinds: " + kinds);
        System.out.println("channels: " + ExActCls.Ins().getChalTotalNum());
        System.out.println("playing: " + shadowOf(video).getVideoURIString());
        System.out.println("update dialog: " + (ShadowDialog.getLatestDialog() != null ? "shown" : "none"));
        ctl.destroy();
    }
}
