/*
 * Binds a list of video items to RecyclerView cards that each show the item's details, a
 * cross-faded image and a watch-progress bar. Every bind starts an RxJava lookup that reads a
 * cached bookmark or falls back to fetching metadata, then draws the progress on the main thread
 * and keeps the result in a shared cache. The cache lives in the adapter, is filled by binds and
 * by updateProgress, and is emptied by every submitList. Clicks and focus changes go to the
 * listeners set through the two setters. A click passes on the item, its watched time and its
 * adapter position.
 */
package com.seltetor.now.android.ui.leanback.catchup;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.MetadataApi;
import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.repository.realm.data.BookMark;
import com.seltetor.now.android.ui.leanback.DrawableRes;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.threeten.bp.Duration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class CatchupDetailAdapter extends ListAdapter<VideoItem, CatchupDetailAdapter.DetailViewHolder> {
    /**
     * Items count as the same when their ids match. Contents count as equal when program id, title
     * and play image URL all match, so other changes to an item do not trigger a rebind.
     */
    private static final DiffUtil.ItemCallback<VideoItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<VideoItem>() {
        @Override
        public boolean areContentsTheSame(VideoItem oldItem, VideoItem newItem) {
            return oldItem.getProgramId().equals(newItem.getProgramId()) &&
                    oldItem.getTitle().equals(newItem.getTitle()) &&
                    oldItem.getPlayImageUrl().equals(newItem.getPlayImageUrl());
        }

        @Override
        public boolean areItemsTheSame(VideoItem oldItem, VideoItem newItem) {
            return oldItem.getId().equals(newItem.getId());
        }
    };
    /**
     * Holds the live progress lookup of every bound holder. It is cleared when the adapter is
     * detached, which cancels lookups that are still pending.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds bookmarks keyed by bookmark.getVideoId() but is read with videoItem.getId(), so a
     * cache hit needs those two ids to match. Any bookmark stored here stops the next bind of that
     * item from fetching.
     */
    private HashMap<String, BookMark> itemCache = new HashMap<>();
    /**
     * Holders call these listeners directly, so both must be set before any card is clicked or
     * focused.
     */
    private DetailClickListener clickListener;
    private DetailFocusListener focusListener;

    public CatchupDetailAdapter() {
        super(DIFF_CALLBACK);
    }

    /**
     * Stores the watched time on the holder because the click listener passes it on. Max and
     * progress both come from getSeconds() on Durations, so the bar shows the watched share of the item's
     * length.
     */
    private void bindProgress(BookMark bookMark, DetailViewHolder holder) {
        // Example: a 3600 s item with a 900 s resume position gives max 3600 and progress 900, a
        // quarter-full bar, while a zero position hides the bar instead.
        Duration maxDuration = Duration.ofSeconds(holder.item.getDurationInSeconds());
        Duration watchedTime = bookMark.getResumePosition(maxDuration);
        holder.watchedTime = watchedTime;
        if (watchedTime.isZero()) {
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.progressBar.setMax((int) maxDuration.getSeconds());
            holder.progressBar.setProgress((int) watchedTime.getSeconds());
            holder.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the whole list with a one-item list, so only this item remains and the bookmark
     * cache is cleared through submitList.
     */
    public void addItem(VideoItem item) {
        List<VideoItem> newItems = new ArrayList<>();
        newItems.add(item);
        submitList(newItems);
    }

    /**
     * Does nothing for a null holder or one that was never bound. Otherwise the bookmark is cached
     * so later rebinds skip the fetch, and it is drawn at once.
     */
    public void updateProgress(BookMark bookMark, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder != null) {
            DetailViewHolder holder = (DetailViewHolder) viewHolder;
            if (holder.item != null) {
                itemCache.put(bookMark.getVideoId(), bookMark);
                bindProgress(bookMark, holder);
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Disposing the lookups here keeps late results from touching the views of a detached
        // list.
        disposables.clear();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void submitList(List<VideoItem> newItems) {
        // Emptying the cache on every new list makes the next binds fetch fresh metadata rather
        // than reuse bookmarks from the previous list.
        itemCache.clear();
        super.submitList(newItems);
    }

    @Override
    public void onBindViewHolder(final DetailViewHolder holder, int position) {
        final VideoItem videoItem = getItem(position);
        holder.item = videoItem;

        final Context context = holder.episodeText.getContext();
        String details = videoItem.getDisplayItemDetails();
        holder.episodeText.setText(details);
        // The image is loaded through GlideAccessor using the text view's context, with a
        // cross-fade transition.
        GlideAccessor.getForContext(context).load(videoItem.getPlayImageUrl())
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .into(holder.image);

        // Each bind replaces the holder's previous subscription in disposables.
        MetadataApi metadataApi = AppComponents.getAppManager().getMetadataApi();
        // CompositeDisposable.remove also disposes, so a recycled holder's old lookup is cancelled
        // and cannot draw the previous item's progress onto this one.
        if (holder.progressLookup != null) {
            disposables.remove(holder.progressLookup);
        }
        final BookMark cached = itemCache.get(videoItem.getId());
        // The metadata fetch runs on the io scheduler and results arrive on the main thread, where
        // touching the views and the cache is allowed. switchIfEmpty falls back to the fetch only
        // when no cached bookmark was found.
        holder.progressLookup =
                io.reactivex.Observable.defer(() -> {
                    // The cache is read on the main thread at bind time. A cache hit skips the
                    // metadata fetch below.
                    return cached != null ? io.reactivex.Observable.just(cached) : io.reactivex.Observable.empty();
                }).switchIfEmpty(metadataApi.fetchMetadata(holder.item.getId(), holder.item.getGenRefId()))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeWith(new io.reactivex.observers.DisposableObserver<BookMark>() {
                            @Override
                            public void onNext(BookMark bookMark) {
                                // Caching before drawing means a later rebind of this item is
                                // served from the cache.
                                itemCache.put(bookMark.getVideoId(), bookMark);
                                bindProgress(bookMark, holder);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure the bar is hidden and the watched time is zeroed, so
                                // a click passes Duration.ZERO.
                                holder.progressBar.setVisibility(View.GONE);
                                holder.watchedTime = Duration.ZERO;
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
        disposables.add(holder.progressLookup);
    }

    @NonNull
    @Override
    public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.tv_video_detail_item, parent, false);
        return new DetailViewHolder(view);
    }

    class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView episodeText;
        ImageView playImage;
        ImageView image;
        ProgressBar progressBar;
        VideoItem item;
        /**
         * Written by bindProgress or zeroed on error and passed as-is to the click listener. It is
         * null until one of those runs for this holder.
         */
        Duration watchedTime;
        Disposable progressLookup;

        DetailViewHolder(View itemView) {
            super(itemView);
            episodeText = itemView.findViewById(IdRes.video_detail_item_episode);
            playImage = itemView.findViewById(IdRes.video_detail_item_play_image);
            playImage.setImageResource(DrawableRes.ic_play);
            image = itemView.findViewById(IdRes.video_detail_item_image);
            progressBar = itemView.findViewById(IdRes.video__detail_item_watch_progress);

            // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while the adapter is
            // updating, and that value is passed through unchanged.
            itemView.setOnClickListener(view -> clickListener.onItemClick(item, watchedTime, getAdapterPosition()));
            itemView.setOnFocusChangeListener((view, hasFocus) -> animateFocus(view, hasFocus));
        }

        /**
         * Gaining focus notifies the focus listener, fades the play icon in over 500 ms and grows
         * the card to 1.2 scale at elevation 2. Losing focus fades the icon out and returns to 1.0
         * scale at elevation 1. TRANSLATION_Z needs API 21, hence the target annotation.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private void animateFocus(View v, boolean hasFocus) {
            float scale;
            float elevation;
            if (hasFocus) {
                focusListener.onItemFocus(item);
                scale = 1.2f;
                elevation = 2.0f;
                playImage.setVisibility(View.VISIBLE);
                AlphaAnimation showAnim = new AlphaAnimation(0f, 1f);
                showAnim.setDuration(500);
                playImage.startAnimation(showAnim);
            } else {
                scale = 1.0f;
                elevation = 1.0f;
                AlphaAnimation hideAnim = new AlphaAnimation(1f, 0f);
                hideAnim.setDuration(500);
                playImage.startAnimation(hideAnim);
                playImage.setVisibility(View.INVISIBLE);

            }
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(v,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, scale),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, scale),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Z, elevation));
            animator.setInterpolator(new DecelerateInterpolator(3));
            // Auto-cancel stops a running scale animation on this view when a new one starts, so
            // quick focus changes do not fight each other.
            animator.setAutoCancel(true);
            animator.start();
        }
    }

    public void setClickListener(DetailClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setFocusListener(DetailFocusListener focusListener) {
        this.focusListener = focusListener;
    }

    public interface DetailClickListener {
        void onItemClick(VideoItem item, Duration watchedTime, int position);
    }

    public interface DetailFocusListener {
        void onItemFocus(VideoItem item);
    }
}
