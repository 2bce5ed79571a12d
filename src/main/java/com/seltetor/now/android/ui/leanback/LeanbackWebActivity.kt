/*
 * Hosts the leanback web page in a WebView and connects it with the native app in both directions.
 * onCreate sets up the view model, WebView settings, the JsBridge and the clients before it loads
 * currentUrl, so the page can see the bridge on its first load. The page calls JsBridge methods to
 * play content, log in or out and change settings, and most of these switch to the UI thread
 * before they touch the view model or navigator. Event-bus events reach the page as JavaScript
 * built by buildJsCall, and the destroyed subject ends those subscriptions in onDestroy. A short
 * back press is forwarded to the page, and a long press closes the activity.
 */
package com.seltetor.now.android.ui.leanback

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.seltetor.now.android.AppComponents
import com.seltetor.now.android.channel.ErrorLoggingObserver
import com.seltetor.now.android.channel.RealmDataHolder
import com.seltetor.now.android.common.Constants
import com.seltetor.now.android.common.events.EventBus
import com.seltetor.now.android.common.events.PlayerClosedEvent
import com.seltetor.now.android.common.events.PlayerErrorEvent
import com.seltetor.now.android.common.events.TryThisShowPageEvent
import com.seltetor.now.android.pojos.OtpLoginItem
import com.seltetor.now.android.ui.leanback.binding.WebActivityBinding
import com.velraro.android.connectlitecontrols.domain.SharedPreferencesUserSession

import app.events.EventBus as AppEventBus
import app.events.PlaybackEvent
import app.network.di.NetworkModule
import app.security.JwtUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.subjects.PublishSubject

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber
class LeanbackWebActivity : AppCompatActivity() {

    private lateinit var binding: WebActivityBinding
    private lateinit var viewModelFactory: ViewModelFactory
    private lateinit var viewModel: LeanbackViewModel
    /**
     * Emits once, in onDestroy. Each event subscription uses takeUntil(destroyed), so it completes
     * at that point and stops calling into the WebView.
     */
    private val destroyed = PublishSubject.create<Unit>()

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView() {
        var webSettings = binding.webView.settings
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        // Lets the page start media playback without a user tap.
        webSettings.mediaPlaybackRequiresUserGesture = false
        WebView.setWebContentsDebuggingEnabled(viewModel.isDebugEnabled())
        binding.webView.setBackgroundColor(Color.TRANSPARENT)
        // Methods marked @JavascriptInterface become callable from page script under
        // Constants.jsInterfaceName. The object only becomes visible on the next page load, so
        // this must run before checkVerificationAndLoad loads the URL.
        binding.webView.addJavascriptInterface(JsBridge(this), Constants.jsInterfaceName)
        binding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    private fun checkVerificationAndLoad() {
        // When the view model reports an OTP login, the page is never loaded. The dialog's only
        // button calls finishAffinity, which closes this activity and the ones below it in the
        // task.
        if (viewModel.isOtpLoggedIn()) {
            MessageDialogFragment.show(
                supportFragmentManager, getString(R.string.verification_error_title),
                getString(R.string.verification_error_message), listOf(getString(R.string.ok)),
                listOf(View.OnClickListener { finishAffinity() }), null
            )
        } else {
            loadCurrentUrl()
        }
    }

    private fun loadCurrentUrl() {
        // A null currentUrl, from an empty or unparseable leanbackUrl, leaves the WebView blank.
        viewModel.currentUrl?.let {
            binding.webView.loadUrl(it)
        }
    }

    private fun setupViewModel() {
        viewModelFactory = ViewModelFactory(application)
        // The provider returns the same instance across configuration changes, so the URL built in
        // the view model's init is computed once per view model.
        viewModel =
            ViewModelProvider(this, viewModelFactory).get(LeanbackViewModel::class.java)
        // Gives the inflated layout's binding access to the view model.
        binding.viewModel = viewModel
    }

    private fun subscribeToEvents() {
        // Each handler already runs on the main thread but still posts to the WebView, which
        // queues the script behind current UI work; evaluateJavascript has to be called on the UI
        // thread. The empty callbacks discard the script's result.
        EventBus.getInstance().ofType(RealmDataHolder::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(destroyed)
            .subscribe(object : ErrorLoggingObserver<RealmDataHolder>() {
                override fun onNext(bookmarkUpdatedEvent: RealmDataHolder) {
                    binding.webView.post {
                        // data may be null, in which case videoId and time reach the page as null.
                        val bookmark = bookmarkUpdatedEvent.data
                        binding.webView.evaluateJavascript(
                            viewModel.buildJsCall(
                                Constants.bookmarkUpdatedEvent,
                                bookmark?.videoId,
                                bookmark?.timeInSeconds
                            )
                        ) { }
                    }
                }
            })

        //player events
        EventBus.getInstance()
            .ofType(PlayerClosedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(destroyed)
            .subscribe(object : ErrorLoggingObserver<PlayerClosedEvent>() {
                override fun onNext(playerClosedEvent: PlayerClosedEvent) {
                    binding.webView.post {
                        binding.webView.evaluateJavascript(
                            viewModel.buildJsCall(
                                Constants.playerClosedEvent, playerClosedEvent.isLive
                            )
                        ) { }
                    }
                }
            })
        EventBus.getInstance()
            .ofType(PlayerErrorEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(destroyed)
            .subscribe(object : ErrorLoggingObserver<PlayerErrorEvent>() {
                override fun onNext(playerErrorEvent: PlayerErrorEvent) {
                    binding.webView.post {
                        binding.webView.evaluateJavascript(
                            viewModel.buildJsCall(
                                Constants.playerErrorEvent, playerErrorEvent.errorType.name, playerErrorEvent.errorTitle,
                                playerErrorEvent.errorMessage
                            )
                        ) { }
                    }
                }
            })
        EventBus.getInstance()
            .ofType(TryThisShowPageEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(destroyed)
            .subscribe(object : ErrorLoggingObserver<TryThisShowPageEvent>() {
                override fun onNext(tryThisShowPageEvent: TryThisShowPageEvent) {
                    binding.webView.post {
                        binding.webView.evaluateJavascript(
                            viewModel.buildJsCall(
                                Constants.tryThisShowPagesEvent, tryThisShowPageEvent.videoId, tryThisShowPageEvent.itemType
                            )
                        ) { }
                    }
                }
            })
    }

    private fun setupWebClients() {
        binding.webView.webViewClient = object : WebViewClient() {
            // Navigations started by the page come through here, while this activity's own loadUrl
            // call does not. An exit URL finishes the activity, but the method keeps going; with
            // debug off it returns true, which cancels every page-initiated navigation, the exit
            // URL included.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (viewModel.isExitUrl(url))
                    finish()
                if (viewModel.isDebugEnabled()) {
                    if (url != null) {
                        view?.loadUrl(url)
                    }
                    return false
                }
                return true
            }
        }
        binding.webView.webChromeClient = ChromeClient()
    }

    /**
     * Inner, so the bridge methods can reach viewModel and runOnUiThread. The WebView calls these
     * methods on a background thread, so view model and navigation work is moved to the UI thread.
     */
    private inner class JsBridge constructor(private val context: Context) {
        @JavascriptInterface
        fun onLogout() {
            // Runs on the bridge thread and clears only the stored user session; the page stays
            // loaded.
            val userSession = SharedPreferencesUserSession(context)
            userSession.clearStorage()
        }

        @JavascriptInterface
        fun onPlayLiveTV(channelId: String, channelCode: Long) {
            Timber.i(channelId)
            runOnUiThread {
                // Records the channel code before the navigator opens the channel.
                viewModel.setLastChannelId(channelCode)
                AppComponents.getInstance().getNavigator(context)
                    .openChannel(channelId)
            }
        }

        @JavascriptInterface
        fun onPlayVod(videoId: String, channelCode: Long, autoLaunch: Boolean) {
            Timber.i(videoId)
            runOnUiThread {
                viewModel.setLastChannelId(channelCode)
                AppComponents.getInstance().getNavigator(context)
                    .openVideoPrefetch(videoId, autoLaunch)
            }
        }

        @JavascriptInterface
        fun onAutoPlayToggle(isAutoPlayOn: Boolean) {
            runOnUiThread {
                viewModel.setAutoPlay(isAutoPlayOn)
            }
        }

        @JavascriptInterface
        @SuppressLint("CheckResult")
        @Throws(JSONException::class)
        fun onLoginSuccess(loginInfo: String) {
            // Invalid JSON throws JSONException here, before anything is stored. optString returns
            // an empty string for any missing key.
            val jsonObject = JSONObject(loginInfo)
            val otpLoginItem = OtpLoginItem()
            otpLoginItem.authToken = jsonObject.optString("accessToken")
            otpLoginItem.idToken = jsonObject.optString("idToken")
            // 2 is the value that isOtpLoggedIn compares against.
            otpLoginItem.loginState = 2
            otpLoginItem.trackingId = jsonObject.optString("trackingId")

            // The map is built from the item, passed with the id token to decodeJwt, then marked
            // with is_otp_valid before it is saved.
            val storage = otpLoginItem.toMap()
            JwtUtils.decodeJwt(otpLoginItem.idToken, storage)
            storage["is_otp_valid"] = true.toString()

            //save userInfo
            val userSession = SharedPreferencesUserSession(context)
            userSession.saveUserInfo(storage)
            AppEventBus.getInstance().post(PlaybackEvent())

            // Runs only after the session is saved and PlaybackEvent is posted; a failure is only
            // passed to Timber.e.
            runOnUiThread {
                registerCurrentDevice()
            }
        }

        private fun registerCurrentDevice() {
            // Fetches feature flags using loginRepository's current access token and delivers the
            // result on the main thread; completion does nothing.
            NetworkModule.AnalyticsConfigHolder.provideSettingsRepository()
                .fetchFeatureFlag(AppComponents.getInstance().loginRepository.accessToken, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableCompletableObserver() {
                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                        Timber.e(e)
                    }

                })
        }

        @JavascriptInterface
        fun onProfileSelect(profileId: String) {
            Timber.i(profileId)
            // Moved to the UI thread like the other bridge calls that touch the view model.
            runOnUiThread {
                viewModel.selectProfile(profileId)
            }
        }
    }

    /**
     * Left empty, so the default back handling, including the path reached from super.onKeyUp,
     * never closes the activity.
     */
    override fun onBackPressed() {
        //disable back
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WebActivityBinding.inflate(layoutInflater)
        binding.lifecycleOwner = this
        setContentView(binding.root)

        setupViewModel()
        configureWebView()
        setupWebClients()
        checkVerificationAndLoad()
        subscribeToEvents()
    }

    /**
     * The bridge is removed first, so page script cannot reach the activity while the event
     * subscriptions are ending.
     */
    override fun onDestroy() {
        binding.webView.removeJavascriptInterface(Constants.jsInterfaceName)
        destroyed.onNext(Unit)
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // Tracking the back key down event is what lets the framework report a long press to
            // onKeyLongPress.
            event.startTracking()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // A long back press closes the activity, and returning true consumes the event.
            finish()
            return true
        }
        return super.onKeyLongPress(keyCode, event)
    }

    // On back key release, dispatches the view model's key code instead
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            val backCode = viewModel.backKeyCode
            // Only an ACTION_DOWN event is sent, with no matching up event, and dispatchKeyEvent
            // routes it to the focused view.
            dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, backCode))
        }
        // super.onKeyUp still runs afterwards, and its back handling ends in the empty
        // onBackPressed.
        return super.onKeyUp(keyCode, event)
    }

    /************************
     * Console interception
     *************************/
    private class ChromeClient : WebChromeClient() {
        override fun onPermissionRequest(request: PermissionRequest) {
            // Grants only the protected-media resource, and only when it is among those requested.
            // The loop stops at the first match, and no other requested resource is granted.
            val list = request.resources
            for (resource in list) {
                if (PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID.equals(resource, ignoreCase = true)) {
                    request.grant(arrayOf(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID))
                    break
                }
            }
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            // Logs only the message text. Returning true marks the message as handled.
            Timber.i(consoleMessage.message())
            return true
        }
    }

    companion object {
        @JvmStatic
        fun launch(context: Context) {
            // A plain intent with no extras, because the page URL comes entirely from the view
            // model.
            val intent = Intent(context, LeanbackWebActivity::class.java)
            context.startActivity(intent)
        }
    }
}
