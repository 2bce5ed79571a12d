/*
 * Serializable avatar made of an id, an image uri and a list of tags.
 */
package com.seltetor.now.android.model.profiles;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Avatar implements Serializable {
    private String avatarId;
    private String uri;
    private List<String> tags = new ArrayList<>();

    public Avatar() {
    }

    public Avatar(String avatarId, String uri, List<String> tags) {
        this.avatarId = avatarId;
        this.uri = uri;
        // Null tags keep the empty list from the initializer, so getTags on an Avatar made by
        // either constructor is never null.
        if (tags != null) {
            this.tags = tags;
        }
    }

    public String getAvatarId() {
        return avatarId;
    }

    public String getUri() {
        return uri;
    }

    public List<String> getTags() {
        return tags;
    }
}
