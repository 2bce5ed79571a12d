/*
 * Holds one menu entry as read from JSON: an id, a visibility flag, a rank and an Endpoints object
 * whose Endpoint children each carry a single url. Gson fills the fields by reflection, so the
 * getters and setters serve application code. Fields missing from the JSON keep Java defaults:
 * null, false or 0. Nothing in this class sorts or filters by rank or visibility.
 */
package app.channel.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped navigation menu item. position and label have no SerializedName, so Gson matches them by
 * their field names.
 */
public class ChannelMetadata {

    @SerializedName("id")
    private String id;

    /**
     * False when the JSON omits the key.
     */
    @SerializedName("visible")
    private boolean visible;

    @SerializedName("rank")
    private int rank;

    /**
     * Null when the JSON has no "endpoint" object, so callers of getEndpoint must handle null.
     */
    @SerializedName("endpoint")
    private Endpoints endpoint;

    /**
     * Stays 0 unless the JSON carries it or setPosition is called.
     */
    private int position;

    private String label;

    public Endpoints getEndpoint() {
        return endpoint;
    }

    public int getPosition() {
        return position;
    }

    public String getId() {
        return id;
    }

    public int getRank() {
        return rank;
    }

    public String getLabel() {
        return label;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setEndpoint(Endpoints endpoint) {
        this.endpoint = endpoint;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }



    /**
     * Maps JSON keys that differ from the field names, for example "listing_genres" to genres.
     * channels, channelEvents and eventAirings have no setters, so only deserialization fills
     * them.
     */
    public static class Endpoints {

        @SerializedName("listing")
        private Endpoint listing;

        @SerializedName("listing_genres")
        private Endpoint genres;

        @SerializedName("listing_channels")
        private Endpoint channels;

        @SerializedName("listing_channel_events")
        private Endpoint channelEvents;

        @SerializedName("listing_event_airings")
        private Endpoint eventAirings;

        @SerializedName("listing_userInfo")
        private Endpoint userInfo;

        @SerializedName("listing_sync")
        private Endpoint sync;


        public Endpoint getListing() {
            return listing;
        }

        public Endpoint getChannelEvents() {
            return channelEvents;
        }

        public Endpoint getChannels() {
            return channels;
        }

        public Endpoint getEventAirings() {
            return eventAirings;
        }

        public Endpoint getGenres() {
            return genres;
        }

        public Endpoint getSync() {
            return sync;
        }

        public Endpoint getUserInfo() {
            return userInfo;
        }

        public void setListing(Endpoint listing) {
            this.listing = listing;
        }

        public void setGenres(Endpoint genres) {
            this.genres = genres;
        }

        public void setSync(Endpoint sync) {
            this.sync = sync;
        }

        public void setUserInfo(Endpoint userInfo) {
            this.userInfo = userInfo;
        }

        /**
         * Wraps a single "url" value; null when the key is absent.
         */
        public static class Endpoint {

            @SerializedName("url")
            private String url;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }

}
