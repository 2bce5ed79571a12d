/*
 * Looks up every view of an episode list row once and holds them in public fields for the caller.
 * bind walks the row's ids in a fixed order inside a labelled block. The first required view that
 * is absent breaks out of the block, and the id recorded just before the failed lookup is turned
 * into its resource name for a NullPointerException. The constructor runs only when every lookup
 * succeeds. The download container and title container must exist, but neither is kept as a field.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.seltetor.now.android.ui.mobile.Ids;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public final class EpisodesListItemBinding {

  /**
   * The same object that getRoot returns.
   */
  public final ConstraintLayout rootView;

  public final CircularProgressBar downloadCircularProgress;

  public final ProgressBar downloadProgressBar;

  public final ImageView downloadQueueImage;

  public final ImageView pauseImage;

  public final ImageView resumeImage;

  public final TextView airingDate;

  public final TextView description;

  public final ImageView downloadButton;

  public final ImageView expandButton;

  public final ImageView expandedPlayButton;

  public final ImageView playButton;

  public final ImageView poster;

  public final ImageView shareButton;

  public final TextView subheading;

  public final TextView title;

  /**
   * Holds the view found by show_pages_episode_watch_progress_bar, which the constructor receives
   * as watchProgressBar.
   */
  public final ProgressBar showPagesEpisodeWatchProgressBar;

  public final ConstraintLayout expandableContainer;

  public final LinearLayout watchedTag;

  /**
   * Receives the views in the order bind finds them. downloadContainer, episodeDetailsLayout, root
   * and titleContainer are accepted but not stored.
   */
  private EpisodesListItemBinding(ConstraintLayout rootView,
                                  FrameLayout downloadContainer,
                                  ConstraintLayout episodeDetailsLayout,
                                  CircularProgressBar downloadCircularProgress,
                                  ProgressBar downloadProgressBar,
                                  ImageView downloadQueueImage,
                                  ImageView pauseImage, ImageView resumeImage,
                                  ConstraintLayout root, TextView airingDate,
                                  TextView description, ImageView downloadButton,
                                  ImageView expandButton,
                                  ImageView expandedPlayButton,
                                  ImageView playButton, ImageView poster,
                                  ImageView shareButton, TextView subheading,
                                  TextView title, LinearLayout titleContainer,
                                  ProgressBar watchProgressBar,
                                  ConstraintLayout expandableContainer,
                                  LinearLayout watchedTag) {
    this.rootView = rootView;
    this.downloadCircularProgress = downloadCircularProgress;
    this.downloadProgressBar = downloadProgressBar;
    this.downloadQueueImage = downloadQueueImage;
    this.pauseImage = pauseImage;
    this.resumeImage = resumeImage;
    this.airingDate = airingDate;
    this.description = description;
    this.downloadButton = downloadButton;
    this.expandButton = expandButton;
    this.expandedPlayButton = expandedPlayButton;
    this.playButton = playButton;
    this.poster = poster;
    this.shareButton = shareButton;
    this.subheading = subheading;
    this.title = title;
    this.showPagesEpisodeWatchProgressBar = watchProgressBar;
    this.expandableContainer = expandableContainer;
    this.watchedTag = watchedTag;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static EpisodesListItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so the parent can still supply its layout params, then added
    // only when attachToParent is true, in which case parent must be non-null.
    View root = inflater.inflate(com.seltetor.now.android.ui.mobile.LayoutIds.episodes_list_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must not be null. There is no explicit check here, so the first findViewById call
   * throws.
   */
  public static EpisodesListItemBinding bind(View rootView) {
    // A missing required view breaks out of the block so its id can be reported below.
    int id;
    missingId: {
      // id is set before each lookup so that, after a break, it names the view that was not found.
      id = Ids.download_container;
      FrameLayout downloadContainer = rootView.findViewById(id);
      if (downloadContainer == null) {
        break missingId;
      }

      // This lookup has no null check, so the details layout is optional. A row without it still
      // binds, and null is passed to the constructor in its place.
      id = Ids.episode_details_layout;
      ConstraintLayout episodeDetailsLayout = rootView.findViewById(id);

      id = Ids.episode_item_download_circular_progress;
      CircularProgressBar downloadCircularProgress = rootView.findViewById(id);
      if (downloadCircularProgress == null) {
        break missingId;
      }

      id = Ids.episode_item_download_progress_bar;
      ProgressBar downloadProgressBar = rootView.findViewById(id);
      if (downloadProgressBar == null) {
        break missingId;
      }

      id = Ids.episode_item_download_queue;
      ImageView downloadQueueImage = rootView.findViewById(id);
      if (downloadQueueImage == null) {
        break missingId;
      }

      id = Ids.episode_item_pause_image_view;
      ImageView pauseImage = rootView.findViewById(id);
      if (pauseImage == null) {
        break missingId;
      }

      id = Ids.episode_item_resume_image_view;
      ImageView resumeImage = rootView.findViewById(id);
      if (resumeImage == null) {
        break missingId;
      }

      // The root is cast rather than looked up. A root that is not a ConstraintLayout throws
      // ClassCastException instead of the missing-view error.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = Ids.show_pages_episode_airing_date;
      TextView airingDate = rootView.findViewById(id);
      if (airingDate == null) {
        break missingId;
      }

      id = Ids.show_pages_episode_description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = Ids.show_pages_episode_download_button;
      ImageView downloadButton = rootView.findViewById(id);
      if (downloadButton == null) {
        break missingId;
      }

      id = Ids.show_pages_episode_expand_button;
      ImageView expandButton = rootView.findViewById(id);
      if (expandButton == null) {
        break missingId;
      }

      id = Ids.show_pages_episode_expanded_play_button;
      ImageView expandedPlayButton = rootView.findViewById(id);
      if (expandedPlayButton == null) {
        break missingId;
      }

      id = Ids.show_pages_episode_play_button;
      ImageView playButton = rootView.findViewById(id);
      if (playButton == null) {
        break missingId;
      }

      id = Ids.show_pages_episode_poster;
      ImageView poster = rootView.findViewById(id);
      if (poster == null) {
        break missingId;
      }

      id = Ids.show_pages_episode_share_button;
      ImageView shareButton = rootView.findViewById(id);
      if (shareButton == null) {
        break missingId;
      }

      id = Ids.show_pages_episode_subheading;
      TextView subheading = rootView.findViewById(id);
      if (subheading == null) {
        break missingId;
      }

      id = Ids.show_pages_episode_title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = Ids.show_pages_episode_title_container;
      LinearLayout titleContainer = rootView.findViewById(id);
      if (titleContainer == null) {
        break missingId;
      }

      id = Ids.show_pages_episode_watch_progress_bar;
      ProgressBar watchProgressBar = rootView.findViewById(id);
      if (watchProgressBar == null) {
        break missingId;
      }

      id = Ids.show_pages_expandable_container;
      ConstraintLayout expandableContainer = rootView.findViewById(id);
      if (expandableContainer == null) {
        break missingId;
      }

      id = Ids.show_pages_watched_tag;
      LinearLayout watchedTag = rootView.findViewById(id);
      if (watchedTag == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as the already cast root.
      return new EpisodesListItemBinding((ConstraintLayout) rootView, downloadContainer,
          episodeDetailsLayout, downloadCircularProgress, downloadProgressBar, downloadQueueImage,
          pauseImage, resumeImage, root, airingDate, description, downloadButton, expandButton,
          expandedPlayButton, playButton, poster, shareButton, subheading, title, titleContainer,
          watchProgressBar, expandableContainer, watchedTag);
    }
    // Reached only through a break. getResourceName turns the numeric id into a readable
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if show_pages_episode_title is absent, every earlier lookup succeeds, id holds
    // the title id, and the message ends with that id's resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
