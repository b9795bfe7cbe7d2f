/*
 * Serializable record with id, name, image URL, tag type, date and hot flag, all as strings.
 */
package com.daldavo.client.android.entity;

import java.io.Serializable;

public class Theme1 implements Serializable {
    public String id;
    public String name;
    public String img_url;
    public String tag_type;
    public String date;
    public String is_hot;
}
