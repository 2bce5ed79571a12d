/*
 * Domain value wrapping one IP string, set only through the constructor.
 */
package com.seltetor.now.android.repositories.fetchip;

public class PublicIp {

    private String ip;

    public PublicIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }
}
