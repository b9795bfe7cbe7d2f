/*
 * Plain holder for share content with no JSON or Parcel handling; is_share starts false until set.
 */
package com.daldavo.client.android.entity;

/**
 * 通用的分享模型
 */

public class CommonShareData {
    public String id;
    public String share_img;
    public String share_url;
    /** 分享标题 */
    public String title;
    /** 分享描述 */
    public String desc;
    /** 分享时是否需要添加水印 */
    public boolean is_share = false;

}
