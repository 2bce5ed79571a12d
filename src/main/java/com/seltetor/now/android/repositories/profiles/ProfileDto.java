/*
 * One profile read by Jackson, with unknown keys ignored; the nested avatar uses AvatarDto's own
 * mapping. Both flags are primitives, so a missing key reads false: the profile is then neither
 * deletable nor forced into editing.
 */
package com.seltetor.now.android.repositories.profiles;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One viewer profile as the server sends it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileDto {

    @JsonProperty("id")
    private String id;

    @JsonProperty("alias")
    private String alias;

    @JsonProperty("avatar")
    private AvatarDto avatar;

    @JsonProperty("canDelete")
    private boolean canDelete;

    @JsonProperty("forceEdit")
    private boolean forceEdit;

    public String getId() {
        return id;
    }

    public String getAlias() {
        return alias;
    }

    public AvatarDto getAvatar() {
        return avatar;
    }

    /**
     * This getter keeps the field's own name rather than an is or get prefix.
     */
    public boolean canDelete() {
        return canDelete;
    }

    public boolean isForceEdit() {
        return forceEdit;
    }
}
