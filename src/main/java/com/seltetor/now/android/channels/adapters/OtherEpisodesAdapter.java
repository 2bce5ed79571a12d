/*
 * Lists a show's other episodes, marking the current one and overlaying each row's watch progress.
 * Binding looks for progress in three places: an in-memory map keyed by video id, then local
 * bookmark storage keyed by the video's genRefId, then an asynchronous metadata fetch. The fetched
 * result is cached and applied on the main thread. updateProgress turns a bookmark into the
 * watched icon and the progress bar. Pending fetches are held in a CompositeDisposable, which is
 * cleared when the adapter is detached from its RecyclerView.
 */
package com.seltetor.now.android.channels.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.MetadataApi;
import com.seltetor.now.android.bookmark.BookmarkStorage;
import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.listholders.OtherEpisodesViewHolder;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.repository.realm.data.BookMark;

import design.feature.app.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import org.threeten.bp.Duration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OtherEpisodesAdapter extends RecyclerView.Adapter<OtherEpisodesViewHolder> {

    /**
     * Set once in the constructor and passed to every holder's bind call.
     */
    private boolean highlighted;
    private List<VideoItem> videos = new ArrayList<>();
    /**
     * Compared with each item's id to mark the current episode; equals is called on it, so it must
     * not be null.
     */
    private String selectedId;
    private BaseViewHolder.OnItemSelectedListener<OtherEpisodesViewHolder> listener;
    private CompositeDisposable disposables = new CompositeDisposable();
    private BookmarkStorage progressStore;
    private MetadataApi repository;
    /**
     * Keyed by video id; entries are only ever added, so a rebinding row reuses the first progress
     * found without another lookup or fetch.
     */
    private HashMap<String, BookMark> progressCache = new HashMap<>();

    public OtherEpisodesAdapter(String selectedId, boolean highlighted) {
        this.selectedId = selectedId;
        this.highlighted = highlighted;
        progressStore = AppComponents.getAppManager().getBookmarkStorage();
        repository = AppComponents.getAppManager().getMetadataApi();
    }

    private void bindItem(OtherEpisodesViewHolder holder, int i) {
        VideoItem item = videos.get(i);
        boolean selected = selectedId.equals(item.getId());
        holder.bind(item, highlighted, selected);
        // Progress comes from the cache, then from local bookmark storage, else it is fetched
        if (progressCache.get(item.getId()) != null) {
            updateProgress(item, progressCache, holder);
        } else if (progressStore.getTimestamp(item.getGenRefId()) > 0) {
            // The conversion is from seconds to seconds, so the stored bookmark time is passed on
            // unchanged.
            BookMark progress = new BookMark(item.getId(), item.getGenRefId(), TimeUnit.SECONDS.convert(progressStore.getBookmarkTime(item.getGenRefId()), TimeUnit.SECONDS));
            progressCache.put(item.getId(), progress);
            updateProgress(item, progressCache, holder);
        } else {
            // No local data, so the bookmark is fetched and delivered on the main thread, where
            // the holder's views can be changed.
            disposables.add(repository.fetchMetadata(item.getId(), item.getGenRefId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<BookMark>() {
                        @Override
                        public void onNext(BookMark t) {
                            // Cached even if the row now shows something else, so the next bind of
                            // this video uses the stored result directly.
                            progressCache.put(item.getId(), t);
                            int pos = holder.getAdapterPosition();
                            // The holder may have been recycled for another video while the fetch
                            // ran, so progress is applied only while it is still bound to this
                            // exact item.
                            if (pos != RecyclerView.NO_POSITION && videos.get(pos) == item) {
                                updateProgress(item, progressCache, holder);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    }));
        }
    }

    private void updateProgress(VideoItem item, HashMap<String, BookMark> progressMap, OtherEpisodesViewHolder holder) {
        // The bookmark's watched state and resume position are both judged against the video's
        // duration.
        Duration duration = Duration.ofSeconds(item.getDurationInSeconds());
        BookMark progress = progressMap.get(item.getId());
        // With no bookmark, the icon and progress bar keep whatever state the holder already had.
        if (progress != null) {
            holder.watchedImage.setVisibility(progress.isWatched(duration) ? View.VISIBLE : View.GONE);
            Duration timeWatched = progress.getResumePosition(duration);
            // A zero resume position hides the bar; otherwise, for example, a 1800-second video
            // resumed at 600 seconds gets max 1800 and progress 600, one third filled.
            if (timeWatched.isZero()) {
                holder.watchProgress.setVisibility(View.GONE);
            } else {
                holder.watchProgress.setMax((int) duration.getSeconds());
                holder.watchProgress.setProgress((int) timeWatched.getSeconds());
                holder.watchProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        count += videos != null ? videos.size() : 0;
        return count;
    }

    @Override
    public void onBindViewHolder(OtherEpisodesViewHolder viewHolder, int i) {
        bindItem(viewHolder, i);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Disposes pending metadata fetches so no callback touches holders after detach; clear
        // keeps the container usable if the adapter is attached again.
        disposables.clear();
    }

    @Override
    public OtherEpisodesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_other_episodes, viewGroup, false);
        // The holder receives the listener held at creation time, so setListener should be called
        // before rows are created.
        return new OtherEpisodesViewHolder(v, listener);
    }

    public void setListener(BaseViewHolder.OnItemSelectedListener<OtherEpisodesViewHolder> listener) {
        this.listener = listener;
    }

    public void setVideos(List<VideoItem> videos) {
        // Keeps the caller's list reference rather than a copy and rebinds every row.
        this.videos = videos;
        notifyDataSetChanged();
    }
}
