/*
 * Hosts the catch-up detail screen, whose content lives in the fragment inflated by onCreate. The
 * static launch method turns a Card into an intent carrying "video_id" and "program_id" extras
 * plus discover analytics data, which the detail fragment later reads back from this activity's
 * intent.
 */
package com.seltetor.now.android.ui.leanback.catchup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.model.tv.Card;
import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.utils.ContentDiscoverIntents;

public class VideoDetailActivity extends FragmentActivity {
    /**
     * For an EditorialItem the title is used as the id, filling the video slot or the program slot
     * according to its flags. CatchupDetails and VideoItem give a video id, and any other data
     * type leaves both ids null.
     */
    public static void launch(Activity activity, Card card, AnalyticsListener.RequestParamsBuilder analyticsPage) {
        String videoId = null;
        String programId = null;
        Object cardData = card.getData();
        if(cardData instanceof EditorialItem) {
            EditorialItem item = (EditorialItem) card.getData();
            videoId = item.isVideo() ? item.getTitle() : null;
            programId = item.isProgram() ? item.getTitle() : null;

        } else if(cardData instanceof CatchupDetails) {
            videoId = ((CatchupDetails) cardData).video.getId();
        } else if(cardData instanceof VideoItem) {
            videoId = ((VideoItem)cardData).getId();
        }

        Intent intent = new Intent(activity.getBaseContext(), VideoDetailActivity.class);
        // Both extras are written on every call, even when null, so a receiver's hasExtra check
        // sees both keys.
        intent.putExtra("video_id", videoId);
        intent.putExtra("program_id", programId);

        // Analytics for the current page travel inside the same intent so the detail screen can
        // attribute its own clicks.
        ContentDiscoverIntents.writeDiscoverData(intent, analyticsPage);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_video_detail2);
    }
}
