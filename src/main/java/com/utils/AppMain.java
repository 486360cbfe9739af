package com.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import androidx.collection.ArrayMap;

import com.selvarel.datas.Kind;

import java.util.ArrayList;

import player.ChannelInfo;

/**
 * The application. Holds its context for classes that have none, and the channel state that
 * ChalListParser fills and the screens read.
 */
public class AppMain extends Application {

    /**
     * Set only in onCreate, so before the application is created getAppCtx returns null and
     * getAppRes throws NullPointerException.
     */
    private static Context appCtx;

    public static ArrayList<Kind> kindKeys = new ArrayList<>();
    public static ArrayMap<String, ArrayList<ChannelInfo>> kindVals = new ArrayMap<>();
    /** Kind of the playing channel, and the kind chosen in the list. */
    public static int kindIndex;
    public static int selKindIndex;
    public static int kindNum;
    /** Channels in the playing kind, and the playing channel's index among them. */
    public static int chalNum;
    public static int curChalIndex;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so keeping it in a static field
        // holds no screen in memory.
        appCtx = this;
    }

    public static Context getAppCtx() {
        return appCtx;
    }

    public static Resources getAppRes() {
        return appCtx.getResources();
    }
}
