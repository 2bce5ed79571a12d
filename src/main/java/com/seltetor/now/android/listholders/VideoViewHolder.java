/*
 * Binds a downloaded video to a poster-and-title cell. It reads the poster URL, media id and
 * series id from the download's video metadata, and exposes those ids through getContentId and
 * getKeys after bind.
 */
package com.seltetor.now.android.listholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.player.text.VideoTextFormatter;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.realm.data.Download;

import app.resources.shared.values.AppDrawables;
import app.resources.shared.values.AppIds;
import app.resources.shared.values.PaletteColors;

public class VideoViewHolder extends BaseViewHolder<VideoViewHolder> {

    private String imageUrl = null;
    private String contentId = null;
    private String secondaryId = null;

    private ImageView posterImage;

    private TextView titleText;

    protected final RequestOptions posterOptions = new RequestOptions()
            .centerCrop()
            .placeholder(AppDrawables.poster_loading)
            .error(AppDrawables.dstv_catch_up_poster_placeholder)
            .fallback(AppDrawables.dstv_catch_up_poster_placeholder);

    public VideoViewHolder(View root, OnItemSelectedListener<VideoViewHolder> listener) {
        super(root, listener);
        titleText = (TextView) root.findViewById(AppIds.video_item_title);
        // Unlike in the catch-up holder, the title view is required here: the layout must contain
        // it, or setLines throws a NullPointerException.
        titleText.setLines(2);
        posterImage = (ImageView) root.findViewById(AppIds.video_item_poster);
        root.setOnClickListener(this);
    }

    private void clearFields() {
        imageUrl = null;
        contentId = null;
        secondaryId = null;
    }

    public void bind(Download download) {
        final VideoMetadata videoMetadata = download.getVideoMetadata();
        // All three fields are then reassigned from this download's metadata, so a null series id
        // replaces any earlier one.
        clearFields();
        String title = VideoTextFormatter.videoTitle(download);
        imageUrl = videoMetadata.getCardImageUrl();
        contentId = videoMetadata.getMediaId();
        secondaryId = videoMetadata.getSeriesId();

        // Loads through the app's Glide accessor with the shared poster options: the loading
        // drawable first, then the placeholder on failure or a null URL.
        GlideAccessor.getForView(posterImage).load(imageUrl)
                .apply(posterOptions)
                .into(posterImage);
        titleText.setText(title);
        titleText.setTextColor(itemView.getResources().getColor(PaletteColors.white));
        itemView.setTag(download);
    }

    public String getContentId() {
        return contentId;
    }

    /**
     * Returns a fresh ItemKeys on each call, with the series id as seriesId; both ids are null
     * before the first bind.
     */
    public ItemKeys getKeys()
    {
        ItemKeys ids = new ItemKeys();
        ids.contentId = contentId;
        ids.seriesId = secondaryId;
        return ids;
    }
}
