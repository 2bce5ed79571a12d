/*
 * Binds one continue-watching row: a title chosen by item type, a progress bar set from the resume
 * percentage, and an image loaded with Glide. Clicks on the row and on its popup menu button go to
 * the onClick inherited from BaseViewHolder, which is given both listeners. bind also records a
 * video id or a program id taken from the item's title. The selection property returns these as
 * ItemKeys, so it always reflects the item bound last.
 */
package com.seltetor.now.android.ui.mobile.editorials

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.seltetor.now.android.config.GlideAccessor
import com.seltetor.now.android.listholders.BaseViewHolder
import com.seltetor.now.android.listholders.ItemKeys
import com.seltetor.now.android.model.continuewatching.ContinueWatchingItemImages
import com.seltetor.now.android.model.continuewatching.ContinueWatchingItemMetaData
import com.seltetor.now.android.repository.realm.data.EditorialItem
import com.seltetor.now.android.ui.mobile.R

class ContinueWatchingViewHolder(
    view: View,
    selectedListener: BaseViewHolder.OnItemSelectedListener<ContinueWatchingViewHolder>?,
    overflowClickListener: BaseViewHolder.OnOverflowClickListener<ContinueWatchingViewHolder>?,
    private val isProgram: (item: EditorialItem) -> Boolean,
    private val isVideo: (item: EditorialItem) -> Boolean,
    private val isEpisode: (item: EditorialItem) -> Boolean,
    private val isSports: (item: EditorialItem) -> Boolean,
) : BaseViewHolder<ContinueWatchingViewHolder>(view, selectedListener, overflowClickListener) {
    private val titleView: TextView
    private val progressBar: ProgressBar
    private val imageView: ImageView
    private val popupMenuButton: ImageButton
    private var videoId: String? = null
    private var programId: String? = null
    private val requestOptions: RequestOptions = RequestOptions()
        .centerCrop()
        .placeholder(R.drawable.dstv_loading_fallback_placeholder)
        .error(R.drawable.dstv_loading_fallback_placeholder)
        .fallback(R.drawable.dstv_loading_fallback_placeholder)

    /**
     * Returns the href of the first image whose rel list starts with poster and then MEDIUM. It
     * returns null if no image matches, and Glide then shows the fallback drawable.
     */
    private fun findPosterUrl(data: ContinueWatchingItemMetaData): String? {
        for (images: ContinueWatchingItemImages in data.getImages()) {
            if (images.getRel().get(0) == "poster" && images.getRel().get(1) == "MEDIUM"
            ) {
                return images.getHref()
            }
        }
        return null
    }

    /**
     * The type checks run in a fixed order, so an item that matches several predicates takes the
     * first match. Sports uses a non-empty metadata episode title. Episodes with metadata format
     * the season and episode numbers. Videos show the remaining minutes. Everything else, and any
     * missing metadata, falls back to the continue-watching item's own title.
     */
    private fun resolveTitle(item: EditorialItem): String? {
        if (isSports.invoke(item)) {
            return if (item.continueWatchingMetaData != null && !TextUtils.isEmpty(
                    item.continueWatchingMetaData.getEpisode_title()
                )
            ) {
                item.continueWatchingMetaData.getEpisode_title()
            } else {
                item.continueWatchingItem
                    .getTitle()
            }
        } else if (isEpisode.invoke(item)) {
            return if (item.continueWatchingMetaData != null) {
                itemView.getContext().getString(
                    R.string.continue_watching_episode_title,
                    item.continueWatchingMetaData.getSeason_number(),
                    item.continueWatchingMetaData.getEpisode_number()
                )
            } else {
                item.continueWatchingItem
                    .getTitle()
            }
        } else if (isVideo.invoke(item)) {
            // Video titles come from the resume data, so they appear even before the metadata
            // loads.
            return itemView.getContext().getString(
                R.string.continue_watching_movie_title,
                item.continueWatchingItem.getResumeRemainingMins()
            )
        }
        return item.getContinueWatchingItem().getTitle()
    }

    fun bind(editorialItem: EditorialItem) {
        val context: Context = itemView.getContext()
        itemView.setTag(editorialItem)
        // Both ids come from the editorial title, and an item that is both a video and a program
        // sets both. When a predicate does not match, its id is cleared, so values from a
        // previously bound item never linger in selection.
        videoId = if (isVideo.invoke(editorialItem)) editorialItem.getTitle() else null
        programId = if (isProgram.invoke(editorialItem)) editorialItem.getTitle() else null
        if (!TextUtils.isEmpty(resolveTitle(editorialItem))) {
            titleView.setText(resolveTitle(editorialItem))
        } else {
            // Holders are reused, so the text must be cleared here; otherwise an empty title would
            // leave the previous row's text showing.
            titleView.setText(null)
        }
        progressBar.setProgress(editorialItem.getContinueWatchingItem().getResumeProgressPercentage())
        popupMenuButton.setTag(R.string.pop_up_menu)
        // Once metadata exists, the poster found in it replaces the editorial image URL.
        if (editorialItem.continueWatchingMetaData != null) {
            val requestManager = GlideAccessor.getForContext(context)
            val data: ContinueWatchingItemMetaData = editorialItem.continueWatchingMetaData
            requestManager.load(findPosterUrl(data)).apply(requestOptions).into(imageView)
        } else {
            GlideAccessor.getForContext(context).load(editorialItem.getImageUrl())
                .apply(requestOptions).into(imageView)
        }
    }

    val selection: ItemKeys
        get() {
            val itemKeys = ItemKeys()
            itemKeys.contentId = videoId
            itemKeys.seriesId = programId
            return itemKeys
        }

    init {
        titleView = view.findViewById(R.id.tvTitle)
        progressBar = view.findViewById(R.id.pbProgress)
        imageView = view.findViewById(R.id.imgPreview)
        popupMenuButton = view.findViewById(R.id.cw_popup_menu)
        view.setOnClickListener(this)
        popupMenuButton.setOnClickListener(this)
    }
}
