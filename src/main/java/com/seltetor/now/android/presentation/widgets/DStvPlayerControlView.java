/*
 * Extends ExoPlayer's control view: the constructor looks up the extra child views of the inflated
 * control layout once, and the getters hand them to the screen, which wires their clicks, since
 * this class adds no click handling. setLive switches between live and on-demand display by hiding
 * or showing the standard progress bar and the position and duration labels. The title setters and
 * setBottomPadding change those views in place.
 */
package com.seltetor.now.android.presentation.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.note.stopwatch.R;

/**
 * The mobile player's control overlay: ExoPlayer's control view (play/pause, time bar, show and
 * hide with its timeout) with the title bar, seek, quality, browse-channels, scale and
 * picture-in-picture buttons of the player screen. For live content the time bar and times are
 * hidden.
 */
public class DStvPlayerControlView extends PlayerControlView {

    private final TextView showTitleView;
    private final TextView episodeTitleView;
    private final ImageButton videoQualityButton;
    private final ImageButton fastForward;
    private final ImageButton rewind;
    private final TextView fastForwardTimeView;
    private final TextView rewindTimeView;
    private final ImageButton playerBackButton;
    private final Button browseChannelsButton;
    private final ImageView playerScaleView;
    private final View pipView;
    private final View bottomBar;
    /**
     * Starts false, so the time bar and times stay visible until setLive(true) is called.
     */
    private boolean live;

    public DStvPlayerControlView(Context context) {
        this(context, null);
    }

    public DStvPlayerControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DStvPlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The same attribute set is passed again as the playback attributes, so the control view
        // reads its own XML options from this view's attributes.
        super(context, attrs, defStyleAttr, attrs);
        // These lookups work only after super has inflated the control layout. An id missing from
        // that layout leaves its field null, and the setter that uses the field would then fail.
        showTitleView = findViewById(R.id.player_show_title);
        episodeTitleView = findViewById(R.id.player_episode_title);
        videoQualityButton = findViewById(R.id.player_video_quality);
        fastForward = findViewById(R.id.player_fast_forward);
        rewind = findViewById(R.id.player_rewind);
        fastForwardTimeView = findViewById(R.id.player_fast_forward_time);
        rewindTimeView = findViewById(R.id.player_rewind_time);
        playerBackButton = findViewById(R.id.player_back);
        browseChannelsButton = findViewById(R.id.player_browse_channels);
        playerScaleView = findViewById(R.id.player_scale);
        pipView = findViewById(R.id.player_pip);
        bottomBar = findViewById(R.id.player_bottom_bar);
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
        // GONE rather than INVISIBLE, so the hidden views give up their space in the bar.
        // setLive(true) hides all three views, and setLive(false) shows them again.
        int timeVisibility = live ? View.GONE : View.VISIBLE;
        setVisibility(R.id.exo_progress, timeVisibility);
        setVisibility(R.id.exo_position, timeVisibility);
        setVisibility(R.id.exo_duration, timeVisibility);
    }

    /**
     * Unlike the cached fields, this looks the view up on every call and quietly skips ids the
     * layout lacks.
     */
    private void setVisibility(int id, int visibility) {
        View view = findViewById(id);
        if (view != null) view.setVisibility(visibility);
    }

    public void setShowTitle(String title) {
        showTitleView.setText(title);
    }

    public void setEpisodeTitle(String title) {
        episodeTitleView.setText(title);
    }

    /**
     * Raises the bottom bar of the controls by the given padding, e.g. above the channel sheet
     * of live content.
     */
    public void setBottomPadding(int bottomPadding) {
        // Only the bottom padding changes and the other three are kept, so passing 0 puts the bar
        // back at the bottom edge.
        bottomBar.setPadding(bottomBar.getPaddingLeft(), bottomBar.getPaddingTop(), bottomBar.getPaddingRight(), bottomPadding);
    }

    public TextView getShowTitleView() {
        return showTitleView;
    }

    public TextView getEpisodeTitleView() {
        return episodeTitleView;
    }

    public ImageButton getVideoQualityButton() {
        return videoQualityButton;
    }

    public ImageButton getFastForward() {
        return fastForward;
    }

    public ImageButton getRewind() {
        return rewind;
    }

    public TextView getFastForwardTimeView() {
        return fastForwardTimeView;
    }

    public TextView getRewindTimeView() {
        return rewindTimeView;
    }

    public ImageButton getPlayerBackButton() {
        return playerBackButton;
    }

    public Button getBrowseChannelsButton() {
        return browseChannelsButton;
    }

    public ImageView getPlayerScaleView() {
        return playerScaleView;
    }

    public View getPipView() {
        return pipView;
    }
}
