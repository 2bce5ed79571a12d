/*
 * Campaign part of a link request. Gson writes each field under its own name and leaves out any
 * that are still null.
 */
package com.huawei.agconnect.applinking.internal.model;

public class CampaignParams {
    private String name;
    private String medium;
    private String channel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

}
