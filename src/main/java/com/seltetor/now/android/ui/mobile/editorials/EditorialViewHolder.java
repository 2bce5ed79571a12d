package com.seltetor.now.android.ui.mobile.editorials;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.ui.mobile.Drawables;
import com.seltetor.now.android.ui.mobile.Ids;

/**
 * Shows an editorial item as a preview image, falling back to a text label when the image cannot
 * be loaded. bind tags the view with the item, puts the item's content id in the label, and starts
 * a Glide load whose listener switches which of the two views is visible once the request settles;
 * a click on the row goes to the listener given to the superclass.
 */
public class EditorialViewHolder extends BaseViewHolder<EditorialViewHolder> {

    private final ImageView imagePreview;
    private final TextView titleView;

    public EditorialViewHolder(View itemView, OnItemSelectedListener<EditorialViewHolder> listener) {
        super(itemView, listener);
        imagePreview = (ImageView) itemView.findViewById(Ids.imgPreview);
        titleView = (TextView) itemView.findViewById(Ids.tvTitle);
        itemView.setOnClickListener(this);
    }

    public void bind(EditorialItem item) {
        itemView.setTag(item);
        Context context = itemView.getContext();

        // The fallback text is the content id, not a title.
        titleView.setText(item.getContentId());
        // Visibility changes only in the callbacks below, so until this load settles, a reused
        // holder keeps the visibility left by its previous item.
        GlideAccessor.getForContext(context).load(item.getImage().getDefaultUrl())
                .placeholder(Drawables.poster_loading).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                imagePreview.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                // Returning false lets Glide put the loaded drawable into imagePreview.
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                imagePreview.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                // Returning true marks the failure as handled, so Glide does not apply an error
                // drawable; the label shown instead carries the row.
                return true;
            }
        }).into(imagePreview);
    }
}
