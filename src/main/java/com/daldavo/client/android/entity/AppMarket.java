/*
 * Holds a JSON app listing: a total and an array of entries with a developer name, icon address
 * and click address.
 */
package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppMarket {
    /**
     * Nothing here ties total to apps.length; apps stays null when the key is absent.
     */
    private int total;
    private AppMarket.Apps[] apps;

    public int getTotal() {
        return total;
    }

    public AppMarket.Apps[] getApps() {
        return apps;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setApps(AppMarket.Apps[] apps) {
        this.apps = apps;
    }

    /**
     * Jackson reads each key through the setter whose name matches it, so setDev_name fills
     * dev_name; renaming an accessor changes the key.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Apps {

        private String dev_name;
        private String icon_url;
        private String click_url;


        public String getDev_name() {
            return dev_name;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getClick_url() {
            return click_url;
        }

        public void setDev_name(String dev_name) {
            this.dev_name = dev_name;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public void setClick_url(String click_url) {
            this.click_url = click_url;
        }
    }
}
