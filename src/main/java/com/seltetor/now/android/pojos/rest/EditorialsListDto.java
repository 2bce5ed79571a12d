/*
 * Maps the editorial JSON into a tree: the top-level items list holds rows, each row holds
 * EditorialItemDto entries and optional continue-watching items, and each item may carry an
 * EditorialEventDto for its channel's current airing. Jackson fills every field through its
 * @JsonProperty name and skips keys the classes do not declare, so extra server fields do not
 * break parsing. Nothing here validates or derives values, and getters hand back the stored
 * objects and lists directly, so a caller that changes a returned list changes the stored one.
 */
package com.seltetor.now.android.pojos.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.seltetor.now.android.model.adsModel.AdRequestModel;
import com.seltetor.now.android.model.continuewatching.ContinueWatchingItem;
import com.seltetor.now.android.model.pageBuilder.Link;
import com.seltetor.now.android.pojos.EditorialMetaItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Editorial rows as the editorial, search and item-editorial endpoints send them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EditorialsListDto {
    /**
     * Starts as an empty list, so a response without an items key yields no rows instead of null;
     * an explicit JSON null for items still replaces it with null.
     */
    @JsonProperty("items")
    private List<EditorialGroupItemDto> items = new ArrayList<>();

    public List<EditorialGroupItemDto> getItems() {
        return items;
    }

    /**
     * An editorial row: its name, type, refresh time, paging figures, its items and any
     * continue-watching entries.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EditorialGroupItemDto {
        /**
         * name and title come from separate keys, and neither falls back to the other.
         */
        @JsonProperty("name")
        private String name;
        @JsonProperty("title")
        private String title;
        @JsonProperty("editorialType")
        private String editorialType;
        /**
         * Boxed, so a missing refreshTime stays null rather than reading as zero.
         */
        @JsonProperty("refreshTime")
        private Long refreshTime;
        @JsonProperty("endpoint")
        private String endpoint;
        /**
         * The rank and paging counts are boxed Integers, so each is null when its key is absent
         * and callers must check before unboxing.
         */
        @JsonProperty("rank")
        private Integer rank;
        @JsonProperty("pageNumber")
        private Integer pageNumber;
        @JsonProperty("pageSize")
        private Integer pageSize;
        /**
         * totalNumber and totalCount are read from two separate keys; neither is derived from the
         * other or from the size of editorialItems.
         */
        @JsonProperty("totalNumber")
        private Integer totalNumber;
        @JsonProperty("totalCount")
        private Integer totalCount;
        /**
         * Unlike the outer items list, this and continueWatchingItems have no default, so they are
         * null when the row omits them.
         */
        @JsonProperty("editorialItems")
        private List<EditorialItemDto> editorialItems;
        @JsonProperty("continueWatchingItems")
        private List<ContinueWatchingItem> continueWatchingItems;

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getEditorialType() {
            return editorialType;
        }

        public Long getRefreshTime() {
            return refreshTime;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public Integer getRank() {
            return rank;
        }

        public Integer getPageNumber() {
            return pageNumber;
        }

        public Integer getPageSize() {
            return pageSize;
        }

        public Integer getTotalNumber() {
            return totalNumber;
        }

        public Integer getTotalCount() {
            return totalCount;
        }

        public List<EditorialItemDto> getEditorialItems() {
            return editorialItems;
        }

        public List<ContinueWatchingItem> getContinueWatchingItems() {
            return continueWatchingItems;
        }
    }

    /**
     * One item of an editorial row: a video, program or channel with its images, channel
     * details and the event airing now.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EditorialItemDto {
        @JsonProperty("id")
        private String id;
        @JsonProperty("itemType")
        private String itemType;
        @JsonProperty("title")
        private String title;
        @JsonProperty("synopsis")
        private String synopsis;
        @JsonProperty("href")
        private String href;
        @JsonProperty("image")
        private ImageTypes image;
        @JsonProperty("channelGroupImages")
        private List<Link> channelGroupImages;
        @JsonProperty("channelId")
        private String channelId;
        @JsonProperty("channelNumber")
        private String channelNumber;
        @JsonProperty("channelLogo")
        private String channelLogo;
        @JsonProperty("channelTag")
        private String channelTag;
        @JsonProperty("streamUrl")
        private String streamUrl;
        /**
         * season and episode are boxed, so they stay null when the item has no such keys.
         */
        @JsonProperty("season")
        private Integer season;
        @JsonProperty("episode")
        private Integer episode;
        /**
         * Null unless the JSON includes a currentEvent object for the item.
         */
        @JsonProperty("currentEvent")
        private EditorialEventDto currentEvent;
        /**
         * meta binds one object to EditorialMetaItem, whereas metaData keeps a list of untyped
         * objects.
         */
        @JsonProperty("meta")
        private EditorialMetaItem meta;
        /**
         * Each JSON object in metaData becomes a LinkedHashMap in document key order, with nested
         * values bound as Jackson's natural types (strings, numbers, booleans, lists, maps), so
         * callers must cast when reading them.
         */
        @JsonProperty("metaData")
        private List<LinkedHashMap<String, Object>> metaData;

        public String getId() {
            return id;
        }

        public String getItemType() {
            return itemType;
        }

        public String getTitle() {
            return title;
        }

        public String getSynopsis() {
            return synopsis;
        }

        public String getHref() {
            return href;
        }

        public ImageTypes getImage() {
            return image;
        }

        public List<Link> getChannelGroupImages() {
            return channelGroupImages;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getChannelNumber() {
            return channelNumber;
        }

        public String getChannelLogo() {
            return channelLogo;
        }

        public String getChannelTag() {
            return channelTag;
        }

        public String getStreamUrl() {
            return streamUrl;
        }

        public Integer getSeason() {
            return season;
        }

        public Integer getEpisode() {
            return episode;
        }

        public EditorialEventDto getCurrentEvent() {
            return currentEvent;
        }

        public EditorialMetaItem getMeta() {
            return meta;
        }

        public List<LinkedHashMap<String, Object>> getMetaData() {
            return metaData;
        }
    }

    /**
     * The event airing now on an editorial item's channel.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EditorialEventDto {
        @JsonProperty("title")
        private String title;
        @JsonProperty("imageUrl")
        private String imageUrl;
        /**
         * Start and end stay raw strings; this class does not parse them, so any date format
         * checking is left to the code that reads them.
         */
        @JsonProperty("startDateTime")
        private String startDateTime;
        @JsonProperty("endDateTime")
        private String endDateTime;
        /**
         * Ad request details bound as AdRequestModel; null when the event carries none.
         */
        @JsonProperty("adRequest")
        private AdRequestModel adRequest;

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getStartDateTime() {
            return startDateTime;
        }

        public String getEndDateTime() {
            return endDateTime;
        }

        public AdRequestModel getAdRequest() {
            return adRequest;
        }
    }
}
