/*
 * Plays one TV channel in a full-screen VideoView. onCreate hands the activity and itself as
 * listener to the ExActCls singleton before starting the channel scan and the update check. The
 * scan's onGetDataOver callback then picks the current channel from the shared AppMain state. A
 * URL containing "youtube" is first passed to parseYoutube, whose resolved stream comes back as
 * message 28 on the main-thread handler.
 */
package com.selvarel;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.VideoView;

import com.linklib.interfaces.OnActListener;
import com.selvarel.datas.ChalItem;
import com.utils.AppMain;

import java.util.List;

public class MainActivity extends Activity implements OnActListener {
    private VideoView videoView;
    //接收youtube解析结果
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored; obj carries the resolved stream URL as a String.
            if (msg.what == 28) {
                play((String) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);
        ExActCls.Ins().setActivity(this);
        ExActCls.Ins().addActListener(this);
        ExActCls.Ins().scanChalList();
        ExActCls.Ins().checkUpdate();
    }

    //工作线程回调, 在UI线程播放当前频道
    @Override
    public void onGetDataOver() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppMain.kindKeys == null || AppMain.kindIndex >= AppMain.kindKeys.size()) {
                    return;
                }
                List<ChalItem> chals = AppMain.kindVals.get(AppMain.kindKeys.get(AppMain.kindIndex).getName());
                if (chals == null || AppMain.curChalIndex >= chals.size()) {
                    return;
                }
                String url = chals.get(AppMain.curChalIndex).getUrl();
                // This is a substring test, so any URL containing youtube, such as host +
                // "/youtube" in the tests, is resolved first.
                if (url.contains("youtube")) {
                    ExActCls.Ins().parseYoutube(url, handler);
                } else {
                    play(url);
                }
            }
        });
    }

    private void play(String url) {
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        ExActCls.Ins().release(this);
        // Drops a pending message 28 so a late result cannot start playback after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
