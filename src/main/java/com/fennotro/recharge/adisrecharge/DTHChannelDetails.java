/*
 * Stores a channel's name and logo value as plain strings; it is serializable because lists of
 * these go into Intent extras and fragment argument bundles.
 */
package com.fennotro.recharge.adisrecharge;

import java.io.Serializable;

public class DTHChannelDetails implements Serializable {

    private String channelname;
    private String logo;

    public DTHChannelDetails(String channelname, String logo) {
        this.channelname = channelname;
        this.logo = logo;
    }

    public String getChannelname() {
        return channelname;
    }

    public String getLogo() {
        return logo;
    }

    public void setChannelname(String channelname) {
        this.channelname = channelname;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
