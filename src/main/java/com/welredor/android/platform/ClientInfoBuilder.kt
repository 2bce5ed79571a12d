/*
 * Keeps values pushed in by link, referrer and user agent callbacks and assembles them into a
 * ClientInfo when asked. Each field starts as null and is overwritten by its callback.
 * getClientInfo reads the fields at call time, so values set later appear in later calls.
 */
package com.welredor.android.platform

import android.net.Uri

import com.welredor.android.event.api.model.ClientInfo
import com.welredor.android.storage.Named

internal class ClientInfoBuilder(
    private val userAgentProvider: Named,
    private val platformProvider: PlatformProvider
) : ClientInfoProvider, LinkHandler {
    private var pageTitle: String? = null
    private var pageUri: Uri? = null
    private var referrerUri: Uri? = null
    private var clientIdentifier: String? = null

    override fun getClientId(): String? {
        return clientIdentifier
    }

    override fun handleDeepLink(uri: Uri) {
        pageUri = uri
    }

    override fun handleUniversalLink(uri: Uri) {
        referrerUri = uri
    }

    /**
     * The session id is the whole deep-link uri as a string, and getPageHost reads the host of
     * that same uri.
     */
    override fun getSessionId(): String? {
        return pageUri?.toString()
    }

    override fun getClientInfo(): ClientInfo {
        return ClientInfo(
            getSessionId(),
            getPageHost(),
            getReferrerUrl(),
            pageTitle,
            platformProvider.getPlatform().getLabel(),
            userAgentProvider.getName()
        )
    }

    override fun onReferrer(referrer: String?) {
        // take(4096) keeps at most the first 4096 characters; a null referrer clears the stored
        // value.
        this.pageTitle = referrer?.take(4096)
    }

    internal fun getPageHost(): String? {
        return pageUri?.host
    }

    internal fun getReferrerUrl(): String? {
        return referrerUri?.toString()
    }

    override fun onUserAgent(userAgent: String?) {
        this.clientIdentifier = userAgent
    }
}
