/*
 * Handles deep-link URLs and the signed-in user check for an ActivationView. load() shows
 * progress, then either shows the empty state or fetches the user id off the main thread and
 * reports it, a retry prompt or an error. submit() strips the URL down to its path, and the first
 * path fragment it matches decides which view method gets the URL. Unmatched paths and download
 * links go through openUrl(), which picks a view method by whether a fixed package is installed.
 */
package com.seltetor.now.android.activation

import android.app.Application
import android.content.pm.PackageManager
import com.seltetor.now.android.presentation.base.BasePresenter
import com.seltetor.now.android.api.SessionManager
import com.seltetor.now.android.repository.common.UnauthorizedRetryFunc
import com.velraro.android.connectlitecontrols.exceptions.CredentialsInvalidException
import rx.Scheduler
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DeepLinkPresenter(
    private val application: Application,
    private val loginRepository: SessionManager
) : BasePresenter<ActivationView>(), ActivationPresenter {

    private val ioScheduler: Scheduler = Schedulers.io()
    private val mainScheduler: Scheduler = AndroidSchedulers.mainThread()

    /**
     * Clears the stored session before loading again, so the next load starts from the session
     * state that clearSession() leaves behind.
     */
    override fun refresh() {
        loginRepository.clearSession()
        load()
    }

    override fun load() {
        // With no view attached, nothing is shown and no request is made.
        val view = view ?: return
        view.showProgress()

        if (!loginRepository.isLoggedIn) {
            view.showEmpty()
            return
        }

        // The user id comes from an RxJava 2 source, so it is converted to an RxJava 1 Single
        // before the RxJava 1 operators below can be used.
        val usernameSingle = hu.akarnokd.rxjava.interop.RxJavaInterop.toV1Single(loginRepository.getUserIdObservable())

        addSubscription(
            usernameSingle
                .subscribeOn(ioScheduler)
                .observeOn(mainScheduler)
                .retryWhen(UnauthorizedRetryFunc(loginRepository))
                .subscribe(object : SingleSubscriber<String>() {
                    override fun onSuccess(userId: String) {
                        // The view is read again here because it may have been detached while the
                        // request was running.
                        val view = this@DeepLinkPresenter.view ?: return
                        view.showWarning(userId)
                    }

                    override fun onError(error: Throwable) {
                        val view = this@DeepLinkPresenter.view ?: return
                        // An invalid-credentials failure that is still left after
                        // UnauthorizedRetryFunc gets a retry prompt; any other failure shows its
                        // message, which may be null.
                        if (error is CredentialsInvalidException) {
                            view.showRetry()
                        } else {
                            view.showError(error.message)
                        }
                    }
                })
        )
    }

    // Keeps the segments after the first path segment: https://host/api/welcome -> /welcome
    fun extractPath(url: String): String {
        val parts = url.split("/")
        var path = ""
        var count = 0;
        for (item in parts) {

            if (count > 3) {
                path = path + "/" + item

            }
            count++
        }
        return path;
    }

    fun isShowmaxInstalled(): Boolean {
        return try {
            // A package that is not installed throws NameNotFoundException, which is mapped to
            // false.
            application.packageManager.getPackageInfo("com.showmax.app", PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    override fun reset() {
        load()
    }

    fun openUrl(url: String) {

        if(isShowmaxInstalled()){
            view?.showMessage(url)
        }else{
            view?.showCode(url)
        }

    }

    override fun submit(url: String) {
        val path = extractPath(url);

        // The checks use contains() and run in this order, so "/webview/download-app" is treated
        // as a webview path and gets showCancelled().
        if (path.contains("/webview")) {
            view?.showCancelled()
        } else if (path.contains("/download-app")) {
            openUrl(url)

        } else if (path.contains("/welcome")) {
            view?.showCode(url)
        } else if (path.contains("/website/signup")) {
            view?.showCode(url)
        } else {
            openUrl(url)
        }

    }


}
