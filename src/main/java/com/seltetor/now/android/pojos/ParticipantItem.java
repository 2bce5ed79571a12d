/*
 * Serializable cast or crew entry whose four final fields are set once by the constructor;
 * VideoItem serialises lists of it into a Parcel.
 */
package com.seltetor.now.android.pojos;

import java.io.Serializable;

/**
 * A cast or crew member of a video.
 */
public class ParticipantItem implements Serializable {
    private final String id;
    private final String name;
    private final String surname;
    private final String role;

    public ParticipantItem(String id, String name, String surname, String role) {
        this.id = id;
        this.name = name;
        this.surname = surname;
        this.role = role;
    }
}
