/*
 * Turns a paged JSON response (page, page_size, total, count, items) into nullable counters plus a
 * list of CardList, and carries it through an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel must stay in the same order: each nullable int goes out as a 0/1 flag,
 * followed by the value when present, and then comes the list size and each CardList in its own
 * layout. If a field is added, removed or reordered on one side only, every later read shifts and
 * returns wrong values.
 */
package com.seltetor.now.android.model.pageBuilder

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class PageBuilder(
        @param:JsonProperty("page")
        var page: Int?,
        @param:JsonProperty("page_size")
        var pageSize: Int?,
        @param:JsonProperty("total")
        var total: Int?,
        @param:JsonProperty("count")
        var count: Int?,
        @param:JsonProperty("items")
    var lists: ArrayList<CardList>) : Parcelable {

    /**
     * Gives four null counters and an empty list, so a parcel of this object holds four 0 flags
     * and a size of 0.
     */
    constructor(): this(null, null, null, null, ArrayList())

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            // A null page writes one int (0), and a set page writes two ints (page 3 writes 1 then
            // 3). The !! is needed because page is a var, so Kotlin won't smart-cast it after the
            // null check.
            when(page){
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    writeInt(page!!)
                }
            }
            when(pageSize){
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    writeInt(pageSize!!)
                }
            }
            when(total){
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    writeInt(total!!)
                }
            }
            when(count){
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    writeInt(count!!)
                }
            }
            // The size comes first so the reader knows how many CardList records follow. Each
            // record must take up exactly what CardList.CREATOR later reads back.
            writeInt(lists.size)
            lists.forEach{
                list ->
                list.writeToParcel(out, flags)
            }
        }
    }


    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<PageBuilder> {
            override fun createFromParcel(parcel: Parcel): PageBuilder = parcel.run {
                PageBuilder(
                        when(readInt()){
                            // Only a 0 flag gives null, and any other flag reads the next int. The
                            // argument order page, pageSize, total, count, lists must match the
                            // write order.
                            0 -> null
                            else -> readInt()
                        },
                        when(readInt()){
                            0 -> null
                            else -> readInt()
                        },
                        when(readInt()){
                            0 -> null
                            else -> readInt()
                        },
                        when(readInt()){
                            0 -> null
                            else -> readInt()
                        },
                        ArrayList<CardList>().apply {
                            // A size of 0 gives an empty list, and so would a negative size, since
                            // 0 until a negative number is an empty range.
                            val size = readInt()
                            for (i in 0 until size) {
                                val list = CardList.CREATOR.createFromParcel(parcel)
                                add(list)
                            }
                        }

                        )
            }
            override fun newArray(size: Int): Array<PageBuilder?> = arrayOfNulls(size)
        }
    }
}
