/*
 * Shows a full-screen web page whose address comes from the injected view model, with JavaScript
 * on. The back key works in two steps: while the page has history it goes back one page, and
 * otherwise the back press closes every activity of the task and ends the process.
 */
package com.seltetor.now.android.ui.mobile.godzilla

import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.seltetor.now.android.ui.mobile.Ids
import com.seltetor.now.android.ui.mobile.LayoutIds
import com.seltetor.now.android.viewmodels.godzilla.GodzillaViewModel
import org.koin.android.ext.android.inject
import kotlin.system.exitProcess

class GodzillaActivity : AppCompatActivity(LayoutIds.godzilla_activity) {

    private val viewModel by inject<GodzillaViewModel>()

    /**
     * Ends the whole process with status 0 rather than only this screen, so leaving this page
     * leaves the app.
     */
    override fun onBackPressed() {
        finishAffinity()
        exitProcess(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<WebView>(Ids.godzilla_web_view).settings.javaScriptEnabled = true
        findViewById<WebView>(Ids.godzilla_web_view).loadUrl(viewModel.getFallbackUrl())
        findViewById<WebView>(Ids.godzilla_web_view).webViewClient = WebViewClient();

        findViewById<WebView>(Ids.godzilla_web_view)
            .setOnKeyListener{ _, keyCode, event ->
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.action == KeyEvent.ACTION_UP) && findViewById<WebView>(Ids.godzilla_web_view).canGoBack()) {
                findViewById<WebView>(Ids.godzilla_web_view).goBack()
                return@setOnKeyListener true
            }

            return@setOnKeyListener false
        }
    }
}
