/*
 * Binds a catch-up entry to a list cell, showing its poster through Glide and a title. It keeps
 * the content and program ids of the bound entry so callers can read them back through
 * getContentId or getKeys. Until bind has run, those getters return null.
 */
package com.seltetor.now.android.listholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.player.text.VideoTextFormatter;
import com.seltetor.now.android.utils.MediaUtils;

import app.resources.shared.values.AppDrawables;
import app.resources.shared.values.AppIds;
import app.resources.shared.values.PaletteColors;

public class CatchupViewHolder extends BaseViewHolder<CatchupViewHolder> {

    private String imageUrl = null;
    private String contentId = null;
    private String programId = null;

    private ImageView posterImage;

    private TextView titleText;

    /**
     * Shows poster_loading while the image loads and the catch-up placeholder when loading fails
     * or the URL is null.
     */
    protected final RequestOptions posterOptions = new RequestOptions()
            .centerCrop()
            .placeholder(AppDrawables.poster_loading)
            .error(AppDrawables.dstv_catch_up_poster_placeholder)
            .fallback(AppDrawables.dstv_catch_up_poster_placeholder);


    public CatchupViewHolder(View root, OnItemSelectedListener<CatchupViewHolder> listener) {
        super(root, listener);
        this.titleText = (TextView) root.findViewById(AppIds.video_item_title);
        // The title view is optional in the layout; when present it is fixed at two lines.
        if (titleText != null)
            titleText.setLines(2);
        posterImage = (ImageView) root.findViewById(AppIds.video_item_poster);
        root.setOnClickListener(this);
    }

    private void clearFields() {
        imageUrl = null;
        contentId = null;
        programId = null;
    }

    public void bind(CatchupDetails catchup) {
        // Holders are recycled, so ids from the previous entry are cleared first; otherwise
        // programId would linger when the new entry has no program.
        clearFields();
        imageUrl = MediaUtils.getCatchupPosterUrl(catchup);
        contentId = catchup.video.getId();
        String showTitle;
        // The program title wins and falls back to the video title when it is null, so a program
        // with a null title over a video titled "News" shows "News". Without a program, the
        // formatter builds the title from the video.
        if(catchup.program != null) {
            showTitle = catchup.program.getTitle() == null ? catchup.video.getTitle() : catchup.program.getTitle();
            programId = catchup.program.getId();
        }
        else {
            showTitle = VideoTextFormatter.displayTitleFor(catchup.video);
        }

        Glide.with(itemView).load(imageUrl)
                .apply(posterOptions)
                .into(posterImage);
        if(titleText != null) {
            titleText.setText(showTitle);
            titleText.setTextColor(itemView.getResources().getColor(PaletteColors.white));
        }
        itemView.setTag(catchup);
    }

    public String getContentId() {
        return contentId;
    }

    public ItemKeys getKeys()
    {
        ItemKeys ids = new ItemKeys();
        ids.contentId = contentId;
        ids.seriesId = programId;
        return ids;
    }

}
