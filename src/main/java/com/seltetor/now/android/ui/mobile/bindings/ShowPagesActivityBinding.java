/*
 * Holds direct references to the views of a show pages screen, together with the view model bound
 * to them, so code can reach each view without looking it up. A subclass passes the already
 * located views into the protected constructor, which stores them once in final public fields, and
 * supplies setViewModel to attach a CatchupPagesViewModel and schedule binding.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.ui.mobile.catchup.showpages.CatchupPagesViewModel;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public abstract class ShowPagesActivityBinding extends ViewDataBinding {
  /**
   * Set only by subclasses through setViewModel; nothing in this class reads it, so it stays null
   * until a subclass stores a model.
   */
  protected CatchupPagesViewModel viewModel;

  public final ProgressBar progressBar;

  public final RecyclerView recyclerView;

  public final ImageView backIcon;

  public final ImageView shareIcon;

  public final CircularProgressBar loadingIndicator;

  public final ImageView favoriteIcon;

  public final TextView titleText;

  public final AppBarLayout appBarLayout;

  public final ImageView logoImage;

  public final TextView subtitleText;

  public final TextView countText;

  public final TextView emptyText;

  public final ImageView posterImage;

  public final ImageView bannerImage;

  public final ImageView arrowImage;

  public final TextView genreText;

  public final TextView durationText;

  public final Toolbar toolbar;

  public final Button playButton;

  public final CircularProgressBar castLoadingIndicator;

  public final ProgressBar castProgressBar;

  /**
   * Views arrive already located by the caller. The constructor does no lookup of its own and only
   * copies references, so each field is set once and cannot be reassigned later.
   */
  protected ShowPagesActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar progressBar, RecyclerView recyclerView, ImageView backIcon, ImageView shareIcon,
      CircularProgressBar loadingIndicator, ImageView favoriteIcon, TextView titleText,
      AppBarLayout appBarLayout, ImageView logoImage, TextView subtitleText,
      CollapsingToolbarLayout collapsingToolbarLayout, TextView countText, TextView emptyText,
      ImageView posterImage, ImageView bannerImage, ImageView ignoredImage, ImageView arrowImage,
      TextView genreText, TextView durationText, Toolbar toolbar, Button retryButton,
      CircularProgressBar castLoadingIndicator, ProgressBar castProgressBar) {
    // The parent records the binding component, the root view and the count of locally observed
    // fields before any view is stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.backIcon = backIcon;
    this.shareIcon = shareIcon;
    this.loadingIndicator = loadingIndicator;
    this.favoriteIcon = favoriteIcon;
    this.titleText = titleText;
    this.appBarLayout = appBarLayout;
    this.logoImage = logoImage;
    this.subtitleText = subtitleText;
    this.countText = countText;
    this.emptyText = emptyText;
    this.posterImage = posterImage;
    this.bannerImage = bannerImage;
    this.arrowImage = arrowImage;
    this.genreText = genreText;
    this.durationText = durationText;
    this.toolbar = toolbar;
    this.playButton = retryButton;
    this.castLoadingIndicator = castLoadingIndicator;
    this.castProgressBar = castProgressBar;
  }

  /**
   * Implementations store the model and arrange for the views to be rebound from it.
   */
  public abstract void setViewModel(CatchupPagesViewModel viewModel);
}
