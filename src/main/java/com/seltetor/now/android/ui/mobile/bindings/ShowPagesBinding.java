package com.seltetor.now.android.ui.mobile.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.catchup.showpages.CatchupPagesViewModel;
import com.seltetor.now.android.views.WrapContentHeightViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * Base type for show_pages_activity. Its only variable is the presenter, a CatchupPagesViewModel
 * stored in mPresenter and set through setPresenter.
 */
public abstract class ShowPagesBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final RecyclerView moreLikeThisList;

  @NonNull
  public final ImageView posterImage;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final CircularProgressBar loadingIndicator;

  @NonNull
  public final ImageView favoriteIcon;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * The empty state view exists only after the stub is inflated, so it is reached through the
   * proxy rather than as a direct view.
   */
  @NonNull
  public final ViewStubProxy emptyStateStub;

  @NonNull
  public final ImageView channelLogo;

  @NonNull
  public final TextView varThee;

  @NonNull
  public final TextView synopsis;

  @NonNull
  public final View errorLayout;

  @NonNull
  public final TextView mainVideoTitle;

  protected CatchupPagesViewModel mPresenter;

  /**
   * Despite the name, this holds the binding of an included layout, typed
   * ShowPagesActivityBinding.
   */
  @NonNull
  public final ShowPagesActivityBinding handler;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final ImageView thumbnailImage;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final CircularProgressBar pageLoader;

  @NonNull
  public final ImageView menuIcon;

  @NonNull
  public final TextView metadataText;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Also an included layout's binding. It is registered with setContainedBinding in the
   * constructor alongside mHandler.
   */
  @NonNull
  public final DetailsObservable forTabletLayout;

  @NonNull
  public final WrapContentHeightViewPager episodesPager;

  @NonNull
  public final Button watchButton;

  @NonNull
  public final CircularProgressBar refreshLoader;

  @NonNull
  public final ProgressBar contentLoader;

  /**
   * Argument order must match the casts from the bindings array in the implementation. Swapping
   * two views of the same type would compile but bind the wrong view.
   */
  protected ShowPagesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar loadingProgress, RecyclerView recyclerView, ImageView posterImage,
      ImageView logoImage, CircularProgressBar loadingIndicator, ImageView favoriteIcon,
      TextView titleText, AppBarLayout appBarLayout, ViewStubProxy emptyStateStub,
      ImageView shareIcon, TextView subtitleText, CollapsingToolbarLayout collapsingToolbarLayout,
      TextView metaText, View divider, TextView descriptionText, ShowPagesActivityBinding handler,
      ImageView headerImage, ImageView thumbnailImage, ImageView closeIcon,
      CircularProgressBar pageLoader, ImageView menuIcon, TextView titleLabel, TabLayout tabLayout,
      TextView toolbarTitle, Toolbar toolbar, DetailsObservable tabHandler,
      WrapContentHeightViewPager viewPager, Button retryButton, CircularProgressBar refreshLoader,
      ProgressBar contentLoader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingProgress = loadingProgress;
    this.moreLikeThisList = recyclerView;
    this.posterImage = posterImage;
    this.logoImage = logoImage;
    this.loadingIndicator = loadingIndicator;
    this.favoriteIcon = favoriteIcon;
    this.titleText = titleText;
    this.appBarLayout = appBarLayout;
    this.emptyStateStub = emptyStateStub;
    this.channelLogo = shareIcon;
    this.varThee = subtitleText;
    this.synopsis = metaText;
    this.errorLayout = divider;
    this.mainVideoTitle = descriptionText;
    this.handler = handler;
    // The call comes after the assignment because it is passed the field's value. Registering the
    // included binding lets this binding's rebinds and lifecycle owner reach it.
    setContainedBinding(this.handler);
    this.headerImage = headerImage;
    this.thumbnailImage = thumbnailImage;
    this.closeIcon = closeIcon;
    this.pageLoader = pageLoader;
    this.menuIcon = menuIcon;
    this.metadataText = titleLabel;
    this.tabLayout = tabLayout;
    this.toolbarTitle = toolbarTitle;
    this.toolbar = toolbar;
    this.forTabletLayout = tabHandler;
    // Same rule as for mHandler: assign first, then register, so the included binding follows this
    // one.
    setContainedBinding(this.forTabletLayout);
    this.episodesPager = viewPager;
    this.watchButton = retryButton;
    this.refreshLoader = refreshLoader;
    this.contentLoader = contentLoader;
  }

  public abstract void setPresenter(@Nullable CatchupPagesViewModel presenter);

  @NonNull
  public static ShowPagesBinding inflate(LayoutInflater inflater) {
    // Uses the app-wide default binding component and inflates with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ShowPagesBinding inflate(LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // A null parent with attach false means the caller places the returned root, for example as
    // content.
    return (ShowPagesBinding) ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, LayoutIds.show_pages_activity, null, false, bindingComponent);
  }
}
