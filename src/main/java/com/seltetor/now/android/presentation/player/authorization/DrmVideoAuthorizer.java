/*
 * Gets a DRM session for streaming and reports it through a VideoAuthorizer.Callback. authorize
 * first asks the session manager whether a user is logged in, and if not it fails at once with
 * ConnectNotLoggedInException. Otherwise it turns loading on, fetches the session on the io
 * scheduler and hands back the session or a wrapped error on the main thread, turning loading off
 * in both cases. Pending requests sit in a CompositeSubscription that release clears, so no
 * callbacks fire after release.
 */
package com.seltetor.now.android.presentation.player.authorization;

import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.api.UserDeviceApi;
import com.seltetor.now.android.repository.remote.json.session.DrmSessionDto;
import com.velraro.android.connectlitecontrols.exceptions.ConnectNotLoggedInException;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class DrmVideoAuthorizer implements VideoAuthorizer {

  private final VideoAuthorizer.Callback callback;

  /**
   * Holds every in-flight session request. clear unsubscribes them but leaves the composite
   * usable, so authorize can still be called after release.
   */
  private CompositeSubscription subscriptions = new CompositeSubscription();

  private final UserDeviceApi userInfoRepository;
  private final SessionManager loginHelper;

  public DrmVideoAuthorizer(Callback callback,
                            UserDeviceApi userInfoRepository,
                            SessionManager loginHelper) {
    this.callback = callback;
    this.userInfoRepository = userInfoRepository;
    this.loginHelper = loginHelper;
  }

  @Override
  public void authorize() {
    System.currentTimeMillis();
    if (!loginHelper.isLoggedIn()) {
      callback.onError(new ConnectNotLoggedInException("user not logged in"));
      return;
    }

    callback.setLoading(true);

    subscriptions.add(userInfoRepository.getDrmSessionById("streaming")
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleSubscriber<DrmSessionDto>() {
          @Override
          public void onSuccess(DrmSessionDto drmSessionDto) {
            callback.setLoading(false);
            callback.onSessionReceived(drmSessionDto);
          }

          @Override
          public void onError(Throwable e) {
            timber.log.Timber.e(e);
            callback.setLoading(false);
            callback.onError(new VideoAuthorizationException(e));
          }
        }));
  }

  @Override
  public void release() {
    subscriptions.clear();
  }
}
