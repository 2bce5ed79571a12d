/*
 * Binds a video to an episode row. It sets details, rating and title text, loads a poster with
 * Glide, and can colour the poster holder's background to mark watched state. The title is the
 * first non-empty of the display title and the raw title. The watched and unwatched colours are
 * resolved once in the constructor, and the video is stored as the item view's tag.
 */
package com.seltetor.now.android.listholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.pojos.VideoItem;

import app.resources.shared.values.AppDrawables;
import app.resources.shared.values.AppIds;
import app.resources.shared.values.PaletteColors;

public class OtherEpisodesViewHolder extends BaseViewHolder<OtherEpisodesViewHolder> {
    private int watchedColor;
    private int unwatchedColor;

    private TextView titleText;
    private TextView ratingText;
    private TextView detailsText;
    private ImageView posterImage;
    private View posterHolder;
    public  ImageView watchedImage;
    public ProgressBar watchProgress;

    /**
     * The same drawable covers loading, failure and a null URL, so loading, failed and missing
     * posters all look alike.
     */
    private final RequestOptions posterOptions = new RequestOptions()
            .centerCrop()
            .placeholder(AppDrawables.dstv_catch_up_16by9)
            .error(AppDrawables.dstv_catch_up_16by9)
            .fallback(AppDrawables.dstv_catch_up_16by9);

    public OtherEpisodesViewHolder(View root, OnItemSelectedListener<OtherEpisodesViewHolder> listener) {
        super(root, listener);
        titleText = (TextView) root.findViewById(AppIds.list_item_other_episodes_video_item_title);
        ratingText = (TextView) root.findViewById(AppIds.list_item_other_episodes_video_item_pg_rating);
        detailsText = (TextView) root.findViewById(AppIds.list_item_other_episodes_video_item_details);
        posterImage = (ImageView) root.findViewById(AppIds.list_item_other_episodes_video_item_poster);
        posterHolder = root.findViewById(AppIds.list_item_other_episodes_video_item_poster_holder);
        watchedImage = (ImageView) root.findViewById(AppIds.list_item_other_episodes_video_item_fully_watched);
        watchProgress = (ProgressBar) root.findViewById(AppIds.list_item_other_episodes_video_item_watch_progressBar);

        // Watched shows a white background behind the poster and unwatched a transparent one.
        // Resolving both here avoids a colour lookup on every bind.
        watchedColor = androidx.core.content.ContextCompat.getColor(root.getContext(), PaletteColors.white);
        unwatchedColor = androidx.core.content.ContextCompat.getColor(root.getContext(), android.R.color.transparent);
        root.setOnClickListener(this);
    }

    private void reset() {

    }

    public void bind(VideoItem video, boolean markWatchedStatus, boolean isWatched) {
        reset();
        video.getId();

        // When markWatchedStatus is false the background is left untouched, so a recycled row
        // keeps the colour from its previous bind.
        if(markWatchedStatus)
        {
            posterHolder.setBackgroundColor(isWatched ? watchedColor : unwatchedColor);
        }

        // set details
        String details = video.getDisplayItemDetails();
        detailsText.setText(details);

        // set image url
        String imageUrl = video.getPlayImageUrl();

        // Glide ties the request to the poster view, and loading into that view cancels any
        // request still pending from the row's previous bind.
        Glide.with(posterImage).load(imageUrl).apply(posterOptions).into(posterImage);

        // set title
        titleText.setText(StringUtils.firstNonEmpty(video.getDisplayItemTitle(), video.getTitle()));

        // set pg rating
        ratingText.setText(video.getAgeRestriction());

        itemView.setTag(video);
    }
}
