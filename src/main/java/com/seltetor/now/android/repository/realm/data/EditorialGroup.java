/*
 * Describes one editorial group: its type, name, title, rank, last-update time and list of
 * EditorialItem entries. Callers classify a group through the is* predicates. These compare the
 * type or, for My List, the name against fixed strings, ignoring case.
 */
package com.seltetor.now.android.repository.realm.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class EditorialGroup implements Parcelable  {

    private String type;
    private String name;
    private String title;
    private List<EditorialItem> items;
    private int rank;
    private long lastUpdated;

    @SuppressWarnings("unused")
    public String getType(){
        return type;
    }

    public String getTitle(){
        return title;
    }

    @SuppressWarnings("unused")
    public List<EditorialItem> getItems(){
        return items;
    }

    @SuppressWarnings("unused")
    public String getName(){
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public int getRank(){
        return rank;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    /**
     * The literal is the receiver, so a null type returns false rather than throwing; the same
     * holds for the other predicates.
     */
    public boolean isCatchup(){
        return "Catchup".equalsIgnoreCase(type);
    }

    public boolean isCatchupWithMore(){
        return "CatchupWithMore".equalsIgnoreCase(type);
    }

    public boolean isChannelGroups() {
        return "ChannelGroups".equalsIgnoreCase(type);
    }

    public boolean isPersonalisedCatchup() {
        return "PersonalisedCatchup".equalsIgnoreCase(type);
    }

    /**
     * Matches on name, not type, so a group of any type named "my list" counts.
     */
    public boolean isMyList() {
        return "My List".equalsIgnoreCase(name);
    }

    public boolean isTv(){
        return "TV".equalsIgnoreCase(type);
    }

    public void setType(String value){
        type = value;
    }

    public void setTitle(String value){
        title = value;
    }

    public void setItems(List<EditorialItem> value){
        items = value;
    }

    public void setName(String value){
        name = value;
    }

    /**
     * The value is accepted but ignored.
     */
    public void setLegacyPriority(@SuppressWarnings("unused") Integer value){
    }

    /**
     * The value is accepted but ignored.
     */
    public void setLegacyCount(@SuppressWarnings("unused") Integer value){
    }

    /**
     * The value is accepted but ignored.
     */
    public void setLegacyFlag(@SuppressWarnings("unused") Integer value){
    }

    public void setRank(int value){
        rank = value;
    }

    public void setLastUpdated(long value) {
        lastUpdated = value;
    }

    /**
     * The value is accepted but ignored.
     */
    public void setLegacyIndex(@SuppressWarnings("unused") Integer value){
    }

    @Override
    public String toString(){
        // %1s only sets a minimum width of one, so each value prints in full. The items list
        // prints through its own toString, not as a count.
        return String.format("Editorial rank: %1s name: %2s type: %3s # items: %4s",
                getRank(),
                getName(),
                getType(),
                getItems()
        );
    }
}
