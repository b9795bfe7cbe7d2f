/*
 * Serializable user profile with public string fields; the counts and the following flag stay as
 * text, so callers must parse them before any arithmetic or test.
 */
package com.daldavo.client.android.entity;

import java.io.Serializable;

public class User0721 implements Serializable {
    public String user_id;
    public String display_name;
    public String name;
    public String level;
    public String desc;
    public String dapei_count;
    public String followers_count;
    public String is_following;
    public String avatar_img_medium;
    public String avatar_img_small;
    public String fashion_level;
}
