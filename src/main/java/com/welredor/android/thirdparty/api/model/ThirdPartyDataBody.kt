package com.welredor.android.thirdparty.api.model

/**
 * Request of [com.welredor.android.thirdparty.api.ThirdPartyDataApi.getData]: alias tag → alias name.
 */
data class ThirdPartyDataBody(val aliases: Map<String, String>)
