package com.welredor.android.thirdpartydata

/**
 * Third-party segments by data provider.
 */
internal typealias ThirdPartyData = Map<String, List<String>>
