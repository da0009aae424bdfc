/*
 * Wakes the device and shows over the lock screen for about 100 ms, then closes itself. onCreate
 * sets the window flags through unlockScreen and starts a short-lived thread that waits and calls
 * finish(); nothing else is displayed.
 */
package com.cylevel.smartwatch.guiengine;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.cylevel.utilities.SWLog;

public class TransparentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Flags are added during onCreate so they are in place when the window first appears.
            unlockScreen();

            new Thread() {
                public void run() {
                    try {
                        try {
                            // finish() runs only after this pause; an interrupt just logs and lets
                            // the activity close early.
                            sleep(100);
                        } catch (InterruptedException e) {
                            SWLog.e("ScrTransparent : onCreate : InterruptedException->" + e.getMessage());
                        } catch (Exception e) {
                            SWLog.e("ScrTransparent : onCreate : Exception1->" + e.getMessage());
                        }
                        // Runs even when the sleep is interrupted, so the activity always closes.
                        TransparentActivity.this.finish();
                    } catch (Exception e) {
                        SWLog.e("ScrTransparent : onCreate : Exception2->" + e.getMessage());
                    }
                }
            }.start();
        } catch (Exception e) {
            SWLog.e("ScrTransparent : onCreate : Exception->" + e.getMessage());
        }
    }

    public void unlockScreen() {
        try {
            final Window window = this.getWindow();
            // Dismiss-keyguard removes only a non-secure lock screen, while show-when-locked lets
            // the window appear above a secure one.
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            // Keep-screen-on holds only while this window is visible, so it ends when the activity
            // finishes.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            SWLog.e("ScrTransparent : unlockScreen : Exception->" + e.getMessage());
        }
    }
}
