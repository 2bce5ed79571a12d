package com.seltetor.now.android.repositories.profiles;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a profile create or update: the alias and the chosen avatar's id.
 */
public class UpdateProfileDto {

    @JsonProperty("alias")
    private final String alias;

    @JsonProperty("avatarId")
    private final String avatarId;

    public UpdateProfileDto(String alias, String avatarId) {
        this.alias = alias;
        this.avatarId = avatarId;
    }
}
