/*
 * Hosts the Unity player and lays two ad containers over it. One is full-screen and the other is a
 * 50 dp strip at the bottom, and both go to SdkCenter.sInstance only when Unity reports a
 * successful start. A StartApp ad is requested on every create and every pause, whatever the start
 * result. The initialized flag, set only on that success path, gates the later SdkCenter pause,
 * resume and destroy calls, so they are forwarded only when creation was.
 */
package com.garnetro.cubezx;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.major.SdkCenter;
import com.startapp.sdk.adsbase.StartAppAd;
import com.unity3d.player.UnityPlayerActivity;

import unnamed.DensityUtil;

public class MainActivity extends UnityPlayerActivity {

    private boolean initialized;
    private FrameLayout adContainer;
    public FrameLayout bannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppAd.showAd(this);
        // When the inherited mIsInitOk is false, no containers are built and initialized stays
        // false, so every later lifecycle hook skips SdkCenter.
        if (!mIsInitOk) {
            return;
        }
        initialized = true;

        adContainer = new FrameLayout(this);
        adContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added as a child of mUnityPlayer so it sits over the game surface, covering the whole
        // player area.
        mUnityPlayer.addView(adContainer);

        bannerContainer = new FrameLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        // This fixed pixel height replaces the WRAP_CONTENT height given above, so the banner
        // strip is always 50 dp tall and anchored by the bottom gravity.
        layoutParams.height = DensityUtil.dpToPx(50.0f);
        bannerContainer.setLayoutParams(layoutParams);

        mUnityPlayer.addView(bannerContainer);

        // Runs only after both containers are attached to the player, so SdkCenter receives views
        // that are already in the hierarchy.
        SdkCenter.sInstance.OnActivityCreate(this, adContainer, bannerContainer);

        //防锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        if (initialized) {
            SdkCenter.sInstance.OnActivityDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StartAppAd.showAd(this);
        if (initialized) {
            SdkCenter.sInstance.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (initialized) {
            SdkCenter.sInstance.onResume(this);
        }
    }
}
