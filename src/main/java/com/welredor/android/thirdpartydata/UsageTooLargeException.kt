package com.welredor.android.thirdpartydata

/**
 * A third-party data usage whose serialized size is over the limit that may be stored.
 */
internal class UsageTooLargeException(val size: Int, val limit: Int) :
    IllegalStateException("Tpd usage of $size characters is over the limit of $limit")
