/*
 * Loads the channel genre list for a MenuView. requestMenus checks that a view is attached, then
 * fetchMenus subscribes to the repository stream on an IO thread and delivers results on the
 * Android main thread. Successful lists go to showMenus and failures go to showMenuError, each
 * re-checking the view at delivery time. The subscription is registered through addSubscription
 * from the base presenter.
 */
package com.seltetor.now.android.menu;

import app.channel.model.ChannelMetadata;

import com.seltetor.now.android.api.ChannelGenreRepository;
import com.seltetor.now.android.api.LegacyAnalyticsListener;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.presentation.base.BasePresenter;
import com.seltetor.now.settings.repository.AppPreferences;

import java.util.List;

import timber.log.Timber;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MenuPresenterImpl extends BasePresenter<MenuView> implements MenuPresenter {

    /**
     * Source of the genre stream, and the only constructor argument the presenter keeps.
     */
    private final ChannelGenreRepository menuService;

    public MenuPresenterImpl(SessionManager sessionManager,
                             AppPreferences prefs,
                             LegacyAnalyticsListener analyticsListener,
                             ChannelGenreRepository menuService
    ) {

        this.menuService = menuService;
    }

    private void fetchMenus() {
        addSubscription(menuService.getChannelGenreStream()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<ChannelMetadata>>() {
                    @Override
                    public void onNext(List<ChannelMetadata> menu) {
                        Timber.d("getMenus - onNext: %s", menu);
                        // The view is read again here because it may have been detached while the
                        // request was running.
                        MenuView view = getView();
                        if (view != null) {
                            view.showMenus(menu);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        Timber.d("getMenus - onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e, "onError");
                        MenuView view = getView();
                        if (view == null) {
                            return;
                        }
                        view.showMenuError(e);
                    }
                }));
    }

    @Override
    public void requestMenus() {
        MenuView view = getView();
        if (view == null)
            return;
        // Nothing is fetched without a view, so a call made before attach is dropped rather than
        // queued.
        fetchMenus();
    }

}
