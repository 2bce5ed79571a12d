/*
 * Hosts the watchlist screen, opened directly, with a referrer, or from a deep link that names a
 * series or a movie. onCreate reads the intent extras into fields, sets up the layout and action
 * bar, and on first creation places a WatchlistFragment in the container. That fragment gets a
 * watchlist URL built from the base URL, the profile id and the series or movie id, plus the
 * deep-link and add or remove flags. onStart reports the referrer to analytics each time the
 * screen becomes visible.
 */
package com.seltetor.now.android.ui.mobile.watchlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Keep;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.ui.mobile.BaseActivity;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.MenuIds;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.ui.mobile.search.SearchResultActivity;
import com.seltetor.now.android.utils.ViewUtils;

import app.network.di.AnalyticsConfigHolder;

public class WatchlistActivity extends BaseActivity {

  /**
   * These fields come from intent extras in onCreate and are read only when building the fragment
   * and reporting the referrer.
   */
  private String seriesId;
  private String movieId;
  private String referrer;
  private boolean deepLink;
  private boolean addToWatchlist;
  private boolean removeFromWatchlist;

  public static void start(Context context) {
    Intent starter = new Intent(context, WatchlistActivity.class);
    context.startActivity(starter);
  }

  /**
   * Its arg_referrer extra is read in onCreate and later sent to analytics in onStart.
   */
  public static void startWithReferrer(Context context, String referrer) {
    Intent starter = new Intent(context, WatchlistActivity.class);
    starter.putExtra("arg_referrer", referrer);
    context.startActivity(starter);
  }

  /**
   * Deep links for series and movies on both schemes are routed here, and the extras are passed on
   * to the navigator's back-stack builder along with this activity class. onCreate later reads
   * series_id or movie_id from the same extras.
   */
  @Keep
  @DeepLink({
    "mediaapp://watch.example/watchlist/series/{series_id}/{watchlist_action}",
    "http://watch.example/watchlist/series/{series_id}/{watchlist_action}",
    "https://watch.example/watchlist/series/{series_id}/{watchlist_action}",
    "mediaapp://watch.example/watchlist/series/{series_id}/{watchlist_action}",
    "mediaapp://watch.example/watchlist/movies/{movie_id}/{watchlist_action}",
    "http://watch.example/watchlist/movies/{movie_id}/{watchlist_action}",
    "https://watch.example/watchlist/movies/{movie_id}/{watchlist_action}",
    "mediaapp://watch.example/watchlist/movies/{movie_id}/{watchlist_action}"
  })
  public static TaskStackBuilder deepLinkTask(Context context, Bundle extras) {
    Context appContext = context.getApplicationContext();
    return AppComponents.getAppManager()
        .getNavigator(appContext)
        .buildDeepLinkStack(WatchlistActivity.class, extras);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(LayoutIds.activity_watchlists);
    addMiniController(Ids.cast_minicontroller);
    setupActionBar();

    ViewUtils.setDefaultBackground(this);

    Intent arguments = getIntent();
    // A missing extra keeps the field default: false for the flags and null for the ids and the
    // referrer.
    if (arguments != null) {
      deepLink = arguments.getBooleanExtra("is_deep_link_flag", false);
      addToWatchlist = arguments.getBooleanExtra("arg_add_to_watchlist", false);
      removeFromWatchlist = arguments.getBooleanExtra("arg_remove_from_watchlist", false);

      if (arguments.hasExtra("arg_referrer")) {
        referrer = arguments.getStringExtra("arg_referrer");
      }

      if (arguments.hasExtra("series_id")) {
        seriesId = arguments.getStringExtra("series_id");
      }

      if (arguments.hasExtra("movie_id")) {
        movieId = arguments.getStringExtra("movie_id");
      }
    }

    // The fragment is attached only on first creation; after recreation the fragment manager
    // restores the existing one, and calling replace again would discard that fragment and its
    // state.
    if (savedInstanceState == null) {
      attachWatchlist();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The referrer stays null when the activity was opened with start() without an arg_referrer
    // extra.
    AppComponents.getAppManager().getAnalytics().trackScreenReferrer(referrer);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(MenuIds.menu_main, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == Ids.menu_search) {
      AppComponents.getAppManager().getAnalytics().trackMenuClick("Search");
      SearchResultActivity.openCatchUp(this);
      return true;
    } else if (id == android.R.id.home) {
      // The toolbar's up button behaves the same as the back button.
      onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public int getActivityType() {
    return 1;
  }

  private void attachWatchlist() {
    // commitNow applies the replace at once instead of queuing it.
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(
            Ids.container,
            WatchlistFragment.newInstance(
                buildWatchlistUrl(), deepLink, addToWatchlist, removeFromWatchlist));
    fragmentTransaction.commitNow();
  }

  private String buildWatchlistUrl() {
    // Series URL when a series id is present, otherwise the movie URL
    String watchlistUrl;
    if (!StringUtils.isEmpty(seriesId)) {
      watchlistUrl =
          AppComponents.getFeatureConfig().getBaseUrl()
              + "/api/cs-mobile/"
              + AnalyticsConfigHolder.provideSettingsRepository().getProfileId()
              + "/watchlist/series/"
              + seriesId;
    } else {
      watchlistUrl =
          AppComponents.getFeatureConfig().getBaseUrl()
              + "/api/cs-mobile/"
              + AnalyticsConfigHolder.provideSettingsRepository().getProfileId()
              + "/watchlist/movies/"
              + movieId;
    }

    return watchlistUrl;
  }

  /**
   * getSupportActionBar can return null, and in that case none of the bar settings are applied.
   * The title is set, but setDisplayShowTitleEnabled(false) keeps it from showing.
   */
  private void setupActionBar() {
    ViewUtils.getToolbarActionBar(this);
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setDisplayHomeAsUpEnabled(true);
      ab.setHomeButtonEnabled(true);
      ab.setTitle(getString(Strings.nav_my_list));
      ab.setDisplayShowHomeEnabled(true);
      ab.setDisplayShowTitleEnabled(false);
    }
  }
}
