/*
 * Declares a data-binding class for a catch-up details screen: it holds final references to that
 * layout's views and leaves binding a CatchupPagesViewModel to a subclass. The constructor
 * receives the views in a fixed order from the binding code and keeps them, some under new names,
 * in public fields that callers reach directly. Callers must supply the model through
 * setViewModel, which each subclass implements.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.ui.mobile.catchup.showpages.CatchupPagesViewModel;
import com.seltetor.now.android.views.WrapContentHeightViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public abstract class DetailsObservable extends ViewDataBinding {

  /**
   * Holds the model given to setViewModel; subclasses read it when they bind view values, and it
   * stays null until the first call.
   */
  protected CatchupPagesViewModel viewModel;

  public final RecyclerView recyclerView;

  public final ImageView posterImage;

  public final AppBarLayout appBar;

  public final ImageView logoImage;

  public final TextView titleText;

  public final TextView metaText;

  public final TextView descriptionText;

  public final LinearLayout metaLayout;

  public final ImageView favouriteIcon;

  public final TextView durationText;

  public final TabLayout tabLayout;

  public final TextView countText;

  public final Toolbar toolbar;

  public final WrapContentHeightViewPager episodesPager;

  public final Button playButton;

  public final CircularProgressBar spinner;

  public final ProgressBar loadingBar;

  /**
   * Arguments are matched by position, not by name, so their order must match the order in which
   * the binding code passes the views. Any change to the layout's views means changing this list
   * and every caller that builds one.
   */
  protected DetailsObservable(
      Object bindingComponent,
      View root,
      int localFieldCount,
      RecyclerView list,
      ImageView heroImage,
      AppBarLayout appBar,
      ImageView backdrop,
      TextView titleText,
      CollapsingToolbarLayout mojoCollapsingToolbar,
      TextView subtitleText,
      TextView synopsisText,
      ConstraintLayout mojoContentLayout,
      LinearLayout metaLayout,
      ImageView favouriteIcon,
      TextView durationText,
      TabLayout tabs,
      TextView countText,
      Toolbar toolbar,
      WrapContentHeightViewPager pager,
      Button playButton,
      CircularProgressBar spinner,
      ProgressBar loadingBar) {
    // The base ViewDataBinding receives the root view and the count of observed local fields
    // before the view references are stored.
    super(bindingComponent, root, localFieldCount);
    this.recyclerView = list;
    // The heroImage argument is stored as posterImage; likewise backdrop becomes logoImage,
    // subtitleText becomes metaText, synopsisText becomes descriptionText, tabs becomes tabLayout
    // and pager becomes episodesPager.
    this.posterImage = heroImage;
    this.appBar = appBar;
    this.logoImage = backdrop;
    this.titleText = titleText;
    this.metaText = subtitleText;
    this.descriptionText = synopsisText;
    this.metaLayout = metaLayout;
    this.favouriteIcon = favouriteIcon;
    this.durationText = durationText;
    this.tabLayout = tabs;
    this.countText = countText;
    this.toolbar = toolbar;
    this.episodesPager = pager;
    this.playButton = playButton;
    this.spinner = spinner;
    this.loadingBar = loadingBar;
  }

  public abstract void setViewModel(CatchupPagesViewModel viewModel);
}
