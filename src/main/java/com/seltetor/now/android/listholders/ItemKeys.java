/*
 * Pair of ids identifying a bound list item; both default to null.
 */
package com.seltetor.now.android.listholders;

public class ItemKeys
{
    public String contentId = null;
    public String seriesId = null;
}
