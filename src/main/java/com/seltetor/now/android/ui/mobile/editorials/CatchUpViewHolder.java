/*
 * Shows a catch-up poster in an editorial row and keeps the ids that buildTrackingData returns for
 * that row. bind tags the view with the item, derives the ids from the item's title and kind, and
 * loads the image with Glide; a click on the row goes to the listener given to the superclass.
 */
package com.seltetor.now.android.ui.mobile.editorials;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.listholders.ItemKeys;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.ui.mobile.Drawables;
import com.seltetor.now.android.ui.mobile.Ids;

public class CatchUpViewHolder extends BaseViewHolder<CatchUpViewHolder> {

    private String title = null;
    private String catchUpId = null;
    private String seriesId = null;
    private ImageView posterView;

    /**
     * Centre-cropped poster with a loading drawable while fetching; the same placeholder is used
     * when the load fails and, through fallback, when the image url is null.
     */
    protected final RequestOptions options =
            new RequestOptions().centerCrop()
                    .placeholder(Drawables.poster_loading)
                    .error(Drawables.dstv_catch_up_poster_placeholder)
                    .fallback(Drawables.dstv_catch_up_poster_placeholder);

    public CatchUpViewHolder(View itemView, OnItemSelectedListener<CatchUpViewHolder> listener) {
        super(itemView, listener);
        posterView = (ImageView) itemView.findViewById(Ids.list_item_editorial_catchup_poster);
        itemView.setOnClickListener(this);
    }

    public void bind(EditorialItem item) {
        itemView.setTag(item);

        // Both ids come from the title: a video fills catchUpId only, a program fills seriesId
        // only, and an item that is neither leaves both null; every bind overwrites the values
        // left by the holder's previous item.
        catchUpId = item.isVideo() ? item.getTitle() : null;
        seriesId = item.isProgram() ? item.getTitle() : null;

        GlideAccessor.getForContext(itemView.getContext())
                .load(item.getImageUrl())
                .apply(options)
                .into(posterView);
    }

    public View getItemView() {
        return itemView;
    }

    public ItemKeys buildTrackingData() {
        // Returns a new ItemKeys holding the ids from the most recent bind.
        ItemKeys itemKeys = new ItemKeys();
        itemKeys.contentId = catchUpId;
        itemKeys.seriesId = seriesId;
        return itemKeys;
    }
}
