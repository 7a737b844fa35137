/*
 * Serves a channel list at /1-1-4 through ServerTest, runs the scan and checks what it leaves in
 * AppMain and in stored values. The checks cover the kinds, the channel order within each kind,
 * the restored position and the pruned favourites.
 */
package com.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gqzb.tw.R;
import com.linklib.utils.AppAdapter;
import com.selvarel.datas.ChalItem;
import com.selvarel.datas.Kind;
import com.utils.AppMain;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ChalListTest extends ServerTest {
    /**
     * Ids arrive both as strings and as a number; the tests expect only A, B and C (ids 1 to 3) to
     * be kept, while idChalMap keeps them in server order 3, 1, 2.
     */
    static final String LIST = "{\"code\":0,\"data\":["
            + "{\"category\":\"台灣\",\"type\":\"live\",\"name\":\"C\",\"url\":\"http://tv/c\",\"id\":\"3\"},"
            + "{\"category\":\"台灣\",\"name\":\"A\",\"url\":\"http://tv/a\",\"id\":1},"
            + "{\"category\":\"新聞\",\"name\":\"N\",\"url\":\"http://tv/n\",\"id\":\"5\"},"
            + "{\"category\":\"台灣\",\"name\":\"Z\",\"url\":\"http://tv/z\",\"id\":\"0\"},"
            + "{\"category\":\"台灣\",\"name\":\"B\",\"url\":\"http://tv/b\",\"id\":\"2\"}]}";

    private void scan() throws InterruptedException {
        CountDownLatch over = new CountDownLatch(1);
        // Registered before the scan starts; OnActListener has a single method, so countDown
        // serves as onGetDataOver.
        ExActCls.Ins().addActListener(over::countDown);
        ExActCls.Ins().scanChalList();
        assertTrue(over.await(10, TimeUnit.SECONDS));
    }

    private static void savePos(String kind, String chal) {
        // Writes straight into the app_adapter preferences with commit, which is synchronous, so
        // the position is stored before scan() is called.
        AppMain.getAppCtx().getSharedPreferences("app_adapter", Context.MODE_PRIVATE).edit()
                .putString("CUR-KIND", kind).putString("CUR-CHAL", chal).commit();
    }

    private static List<String> names(List<ChalItem> chals) {
        List<String> res = new ArrayList<>();
        for (ChalItem c : chals) {
            res.add(c.getName());
        }
        return res;
    }

    @Test
    public void keepsNeededKindSortedAndRestoresFavouritesAndPosition() throws Exception {
        files.put("/1-1-4", LIST);
        AppAdapter.getInstance().saveObj("FAV-LIST", new ArrayList<>(Arrays.asList("C", "X", "A")));
        savePos(AppMain.getAppCtx().getString(R.string.sc_tv), "A");
        scan();

        assertEquals(3, ExActCls.Ins().getChalTotalNum());
        List<String> kinds = new ArrayList<>();
        for (Kind k : AppMain.kindKeys) {
            kinds.add(k.getName());
        }
        assertEquals(Arrays.asList("全部頻道", "收藏頻道", "付費頻道", "解碼方式"), kinds);
        // 全部頻道 is sorted by id, but 收藏頻道 keeps the favourites' order C, A, and 解碼方式 holds two
        // fixed entries that are not in the list.
        assertEquals(Arrays.asList("A", "B", "C"), names(AppMain.kindVals.get("全部頻道")));
        assertEquals(Arrays.asList("C", "A"), names(AppMain.kindVals.get("收藏頻道")));
        assertEquals(Arrays.asList("硬解碼", "軟解碼"), names(AppMain.kindVals.get("解碼方式")));
        assertEquals(Arrays.asList(3, 1, 2), new ArrayList<>(AppMain.idChalMap.keySet()));
        assertEquals(Arrays.asList("C", "A"), AppAdapter.getInstance().getObj("FAV-LIST"));
        // The saved channel A sits at index 1 of 收藏頻道 [C, A], and that kind is index 1 of
        // kindKeys.
        assertEquals(1, AppMain.kindIndex);
        assertEquals(1, AppMain.curChalIndex);
        assertEquals(4, AppMain.kindNum);
    }

    @Test
    public void unknownSavedPositionFallsBackToFirstAndUnmatchedFavouritesAreDropped() throws Exception {
        files.put("/1-1-4", LIST);
        // X matches no channel, so the stored favourites are expected to be removed, not saved
        // empty.
        AppAdapter.getInstance().saveObj("FAV-LIST", new ArrayList<>(Arrays.asList("X")));
        savePos("gone", "gone");
        scan();

        assertEquals(0, AppMain.kindIndex);
        assertEquals(0, AppMain.curChalIndex);
        assertEquals(3, AppMain.chalNum);
        assertNull(AppAdapter.getInstance().getObj("FAV-LIST"));
    }

    @Test
    public void nonArrayDataAndItemsFailingMidwayDoNotHangTheParse() throws Exception {
        files.put("/1-1-4", "{\"data\":null,\"code\":0}");
        scan();
        assertEquals(0, ExActCls.Ins().getChalTotalNum());

        // The replace hits LIST's single "[", putting an item with a non-numeric id and one with a
        // null category ahead of the others.
        files.put("/1-1-4", LIST.replace("[", "[{\"category\":\"台灣\",\"id\":\"x\",\"name\":\"X\"},"
                + "{\"category\":null,\"id\":\"9\"},"));
        scan();
        assertEquals(Arrays.asList("A", "B", "C"), names(AppMain.kindVals.get("全部頻道")));
    }

    @Test
    public void listenerIsToldWhenServerAnswersNothing() throws Exception {
        // With no files every request gets 404; the listener must still be called, after four
        // requests.
        scan();
        assertEquals(4, requested.size());
    }
}
