/*
 * Holds the current watch mode in one lazily created shared instance. The mode starts at 0, which
 * is NORMAL, and setWatchMode stores any int without checking it against the three constants.
 */
package com.cylevel.commands;

public class WatchModes {

    public static final int NORMAL = 0;
    public static final int RECORD_TEST_CASE = 1;
    public static final int RUN_TEST_CASE = 2;

    private int mCurrentWatchMode;

    private static WatchModes mWatchModes = null;

    private WatchModes() {}

    public static WatchModes getInstance() {

        // The first call creates the instance, and every later call returns that same object.
        if(mWatchModes == null) {

            mWatchModes = new WatchModes();
        }

        return mWatchModes;
    }

    public int getWatchmode() {

        return mCurrentWatchMode;
    }

    public void setWatchMode(int p_i_testMode) {

        mCurrentWatchMode = p_i_testMode;
    }
}
