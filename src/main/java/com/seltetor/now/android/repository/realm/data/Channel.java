/*
 * Serializable description of a TV channel: number, name, code, call sign, logo URL, asset id and
 * a genre list. Values are filled through setters and read through getters. tag, streamUrl, genres
 * and bouquets have no setter in this class.
 */
package com.seltetor.now.android.repository.realm.data;

import java.io.Serializable;
import java.util.List;

public class Channel implements Serializable {

    private int number;
    private String name;
    private String code;
    private String tag;
    private String logoUrl;
    /**
     * Written by setBonus and read only by toString in this class.
     */
    private boolean bonus;
    private String callSign;
    private List<MediaSource> genres;
    private String streamUrl;
    private String assetId;
    private List<Object> bouquets;

    public String getCallSign() {
        return this.callSign;
    }

    public List<MediaSource> getGenres() {
        return this.genres;
    }

    public String getCode() {
        return this.code;
    }

    public String getLogoUrl() {
        return this.logoUrl;
    }

    public String getName() {
        return this.name;
    }

    public int getNumber() {
        return this.number;
    }


    public String getAssetId() {
        return this.assetId;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Only null counts as missing; an empty string still reports true.
     */
    public boolean hasAssetId() {
        return assetId != null;
    }

    public void setBonus(boolean bonus) {
        this.bonus = bonus;
    }

    public void setCallSign(String callSign) {
        this.callSign = callSign;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    /**
     * code, callSign and assetId are left out, so two channels that differ only in those print
     * alike.
     */
    @Override
    public String toString() {
        return "Channel{" +
                "name='" + name + '\'' +
                ", tag='" + tag + '\'' +
                ", number=" + number +
                ", logoUrl='" + logoUrl + '\'' +
                ", isBonus=" + bonus +
                ", streamUrl='" + streamUrl + '\'' +
                ", genres=" + genres +
                ", bouquets=" + bouquets +
                '}';
    }
}
