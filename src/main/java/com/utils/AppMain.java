/*
 * An Application subclass holding the app context and the channel state shared by the scanning
 * worker and MainActivity. kindKeys orders the kinds, kindVals maps a kind's name to its channels,
 * and kindIndex with curChalIndex picks the current channel.
 */
package com.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.linklib.utils.AppAdapter;
import com.selvarel.datas.ChalItem;
import com.selvarel.datas.Kind;

import java.util.ArrayList;

public class AppMain extends Application {
    private static Context appCtx;
    public static LinkedObjMap<Integer, ChalItem> idChalMap;
    public static LinkedObjMap<String, ArrayList<ChalItem>> kindVals;
    public static ArrayList<Kind> kindKeys;
    public static int kindIndex;
    public static int selKindIndex;
    public static int kindNum;
    public static int chalNum;
    public static int curChalIndex;

    @Override
    public void onCreate() {
        super.onCreate();
        appCtx = getApplicationContext();
        // AppAdapter is initialised here, before any activity is created; getAppCtx and getAppRes
        // need this to have run.
        AppAdapter.getInstance().init(appCtx);
    }

    public static Context getAppCtx() {
        return appCtx;
    }

    public static Resources getAppRes() {
        return appCtx.getResources();
    }
}
