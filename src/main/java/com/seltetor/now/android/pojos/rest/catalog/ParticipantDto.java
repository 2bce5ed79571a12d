/*
 * Parses one credited person's id, name, surname and role from JSON, skipping unknown keys.
 */
package com.seltetor.now.android.pojos.rest.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A person credited on a video, and the role they play.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParticipantDto {
    @JsonProperty("id")
    private String id;
    /**
     * name and surname come from separate keys, and nothing here joins them.
     */
    @JsonProperty("name")
    private String name;
    @JsonProperty("surname")
    private String surname;
    /**
     * Role is free text; no set of allowed values is enforced.
     */
    @JsonProperty("role")
    private String role;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getRole() {
        return role;
    }
}
