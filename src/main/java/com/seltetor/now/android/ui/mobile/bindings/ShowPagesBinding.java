/*
 * Declares the data-binding base for the catch-up show page. It exposes the page's views as final
 * fields: toolbar and app bar, title, metadata and synopsis text, channel logo and number, play
 * and watch controls, watchlist and download icons with their loaders, episode tabs and pager, a
 * list and an error layout. It also holds two included-layout bindings and a lazily inflated cast
 * stub. A subclass passes every view to the constructor and implements setPresenter to store a
 * CatchupPagesViewModel. inflate creates the show_pages_activity layout through the data binding
 * library.
 */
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

public abstract class ShowPagesBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar downloadProgressBar;

  @NonNull
  public final RecyclerView moreLikeThisList;

  @NonNull
  public final ImageView downloadingIcon;

  @NonNull
  public final ImageView downloadPausedIcon;

  @NonNull
  public final CircularProgressBar downloadStateLoading;

  @NonNull
  public final ImageView watchlistAction;

  @NonNull
  public final TextView videoDetailsText;

  @NonNull
  public final AppBarLayout appBar;

  /**
   * This is a ViewStubProxy, so the cast view exists only after the stub is inflated; until then
   * the proxy holds the unexpanded stub.
   */
  @NonNull
  public final ViewStubProxy castStub;

  @NonNull
  public final ImageView channelLogo;

  @NonNull
  public final TextView channelNumberText;

  @NonNull
  public final TextView synopsis;

  @NonNull
  public final View errorLayout;

  @NonNull
  public final TextView programInfoText;

  /**
   * Set only through the subclass's setPresenter; this class offers no getter for it.
   */
  protected CatchupPagesViewModel mPresenter;

  /**
   * The binding of an included layout rather than a single view; the constructor registers it as
   * contained.
   */
  @NonNull
  public final ShowPagesActivityBinding handler;

  @NonNull
  public final ImageView downloadIcon;

  @NonNull
  public final ImageView downloadStartIcon;

  @NonNull
  public final ImageView videoThumbnail;

  @NonNull
  public final CircularProgressBar subscriptionLoading;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final TextView metadataText;

  @NonNull
  public final TabLayout programTabs;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Also an included layout's binding, registered as contained in the constructor.
   */
  @NonNull
  public final DetailsObservable forTabletLayout;

  @NonNull
  public final WrapContentHeightViewPager episodesPager;

  @NonNull
  public final Button watchButton;

  @NonNull
  public final CircularProgressBar watchlistLoading;

  @NonNull
  public final ProgressBar watchProgressBar;

  /**
   * The arguments are stored by position: each goes to the field in the matching assignment below,
   * whatever the parameter is called, so a subclass must pass its views in exactly this order.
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
    this.downloadProgressBar = loadingProgress;
    this.moreLikeThisList = recyclerView;
    this.downloadingIcon = posterImage;
    this.downloadPausedIcon = logoImage;
    this.downloadStateLoading = loadingIndicator;
    this.watchlistAction = favoriteIcon;
    this.videoDetailsText = titleText;
    this.appBar = appBarLayout;
    this.castStub = emptyStateStub;
    this.channelLogo = shareIcon;
    this.channelNumberText = subtitleText;
    this.synopsis = metaText;
    this.errorLayout = divider;
    this.programInfoText = descriptionText;
    this.handler = handler;
    // Registers the included binding under this one, so a rebind it requests is forwarded to this
    // binding.
    setContainedBinding(this.handler);
    this.downloadIcon = headerImage;
    this.downloadStartIcon = thumbnailImage;
    this.videoThumbnail = closeIcon;
    this.subscriptionLoading = pageLoader;
    this.playButton = menuIcon;
    this.metadataText = titleLabel;
    this.programTabs = tabLayout;
    this.titleText = toolbarTitle;
    this.toolbar = toolbar;
    this.forTabletLayout = tabHandler;
    // The second included binding is registered in the same way.
    setContainedBinding(this.forTabletLayout);
    this.episodesPager = viewPager;
    this.watchButton = retryButton;
    this.watchlistLoading = refreshLoader;
    this.watchProgressBar = contentLoader;
  }

  /**
   * Implementations keep the presenter in mPresenter.
   */
  public abstract void setPresenter(@Nullable CatchupPagesViewModel presenter);

  @NonNull
  public static ShowPagesBinding inflate(LayoutInflater inflater) {
    // Falls back to the default DataBindingComponent from DataBindingUtil, which may be null.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ShowPagesBinding inflate(LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates with no parent and does not attach. The cast throws ClassCastException if the
    // binding created for the layout is not a ShowPagesBinding.
    return (ShowPagesBinding) ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, LayoutIds.show_pages_activity, null, false, bindingComponent);
  }
}
