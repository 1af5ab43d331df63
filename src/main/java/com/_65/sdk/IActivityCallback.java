/*
 * Declares the activity lifecycle hooks that a channel adapter can receive, each with the Activity
 * passed along; _65SDK holds one implementation from setActivityCallback and forwards onDestroy
 * through it when one is set.
 */
package com._65.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The game activity's lifecycle, handed on to the channel adapter.
 */
public interface IActivityCallback {
    void onStart(Activity activity);

    void onStop(Activity activity);

    void onResume(Activity activity);

    void onRestart(Activity activity);

    void onPause(Activity activity);

    void onNewIntent(Intent intent, Activity activity);

    void onDestroy(Activity activity);

    void onCreate(Bundle savedInstanceState, Activity activity);

    void onConfigurationChanged(Configuration newConfig, Activity activity);

    void onBackPressed(Activity activity);

    /**
     * Carries the requestCode and resultCode the activity received, with the result Intent, which
     * may be null.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity);
}
