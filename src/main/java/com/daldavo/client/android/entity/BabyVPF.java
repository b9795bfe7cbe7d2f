/*
 * Holds a JSON payload whose items array lists goods, each with shop and brand details, counters,
 * several sized image addresses, a nested array of large images with their dimensions, and buy and
 * share addresses. Jackson fills every level through the setters, since all fields are private,
 * and unknown keys are ignored at each of the three levels. Values are stored exactly as received
 * and nothing in these classes validates or converts them.
 */
package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BabyVPF {
    /**
     * Left null when the JSON has no items key; an empty JSON array gives a zero-length array
     * instead.
     */
    private BabyVPF.Items[] items;

    public BabyVPF.Items[] getItems() {
        return items;
    }

    public void setItems(BabyVPF.Items[] items) {
        this.items = items;
    }

    /**
     * The underscored accessor names are what tie each value to its JSON key: Jackson strips the
     * set prefix and lowercases the leading capital, so setShop_avatar_url binds shop_avatar_url,
     * while a camel-case rename such as setShopAvatarUrl would bind shopAvatarUrl and leave the
     * field null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Items {
        private String item_id;
        private String title;
        /**
         * price is text as received, so any number formatting or currency handling is up to the
         * caller; a missing key leaves null.
         */
        private String price;
        private String shop_id;
        private String shop_name;
        private String shop_display_name;
        private String street;
        private String shop_address;
        private String phone_number;
        private String brand_name;
        private String brand_id;
        /**
         * The three counters are strings as well, so callers parse them before adding or
         * comparing; Jackson also accepts a bare JSON number for a String field and stores its
         * text, so 12 and "12" both arrive as "12".
         */
        private String comments_count;
        private String likes_count;
        private String dispose_count;
        /**
         * Image addresses come in fixed variants, square and normal at small and medium plus one
         * scaled large, each a separate key that may be absent independently of the others.
         */
        private String img_sqr_small;
        private String img_sqr_medium;
        private String img_normal_small;
        private String img_normal_medium;
        private String img_scaled_large;
        /**
         * Unlike the single-string images, each large image is an object that carries its own
         * width and height, in an array that stays null when the key is missing.
         */
        private BabyVPF.Items.Img_urls_large[] img_urls_large;
        private String desc;
        private String like_id;
        private String created_at;
        private String updated_at;
        /**
         * distance is kept as text and never computed here; it is whatever the server sent.
         */
        private String distance;
        private String shop_avatar_url;
        private String wide_avatar_url;
        private String white_avatar_url;
        private String black_avatar_url;
        /**
         * share_url, buy_url and buy_domain are stored unchecked; callers opening them should
         * expect null or an empty string.
         */
        private String share_url;
        private String buy_url;
        private String buy_domain;

        /**
         * Two pairs of dimensions, plain and scaled, both strings that must be parsed, for example
         * with Integer.parseInt, before any layout arithmetic; parseInt throws on null or
         * non-numeric text.
         */
        private String width;
        private String height;
        private String scaled_img_width;
        private String scaled_img_height;


        /**
         * Getters are plain reads with no defaults, so each returns null whenever Jackson never
         * called the matching setter.
         */
        public String getItem_id() {
            return item_id;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getShop_id() {
            return shop_id;
        }

        public String getShop_name() {
            return shop_name;
        }

        public String getShop_display_name() {
            return shop_display_name;
        }

        public String getStreet() {
            return street;
        }

        public String getShop_address() {
            return shop_address;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public String getBrand_name() {
            return brand_name;
        }

        public String getBrand_id() {
            return brand_id;
        }

        public String getComments_count() {
            return comments_count;
        }

        public String getLikes_count() {
            return likes_count;
        }

        public String getDispose_count() {
            return dispose_count;
        }

        public String getImg_sqr_small() {
            return img_sqr_small;
        }

        public String getImg_sqr_medium() {
            return img_sqr_medium;
        }

        public String getImg_normal_small() {
            return img_normal_small;
        }

        public String getImg_normal_medium() {
            return img_normal_medium;
        }

        public String getImg_scaled_large() {
            return img_scaled_large;
        }

        /**
         * Returns the stored array itself, so writes to its elements change this item.
         */
        public BabyVPF.Items.Img_urls_large[] getImg_urls_large() {
            return img_urls_large;
        }

        public String getDesc() {
            return desc;
        }

        public String getLike_id() {
            return like_id;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public String getDistance() {
            return distance;
        }

        public String getShop_avatar_url() {
            return shop_avatar_url;
        }

        public String getWide_avatar_url() {
            return wide_avatar_url;
        }

        public String getWhite_avatar_url() {
            return white_avatar_url;
        }

        public String getBlack_avatar_url() {
            return black_avatar_url;
        }

        public String getShare_url() {
            return share_url;
        }

        public String getBuy_url() {
            return buy_url;
        }

        public String getBuy_domain() {
            return buy_domain;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }

        public String getScaled_img_width() {
            return scaled_img_width;
        }

        public String getScaled_img_height() {
            return scaled_img_height;
        }

        public void setItem_id(String item_id) {
            this.item_id = item_id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setShop_id(String shop_id) {
            this.shop_id = shop_id;
        }

        public void setShop_name(String shop_name) {
            this.shop_name = shop_name;
        }

        public void setShop_display_name(String shop_display_name) {
            this.shop_display_name = shop_display_name;
        }

        public void setStreet(String street) {
            this.street = street;
        }

        public void setShop_address(String shop_address) {
            this.shop_address = shop_address;
        }

        public void setPhone_number(String phone_number) {
            this.phone_number = phone_number;
        }

        public void setBrand_name(String brand_name) {
            this.brand_name = brand_name;
        }

        public void setBrand_id(String brand_id) {
            this.brand_id = brand_id;
        }

        public void setComments_count(String comments_count) {
            this.comments_count = comments_count;
        }

        public void setLikes_count(String likes_count) {
            this.likes_count = likes_count;
        }

        public void setDispose_count(String dispose_count) {
            this.dispose_count = dispose_count;
        }

        public void setImg_sqr_small(String img_sqr_small) {
            this.img_sqr_small = img_sqr_small;
        }

        public void setImg_sqr_medium(String img_sqr_medium) {
            this.img_sqr_medium = img_sqr_medium;
        }

        public void setImg_normal_small(String img_normal_small) {
            this.img_normal_small = img_normal_small;
        }

        public void setImg_normal_medium(String img_normal_medium) {
            this.img_normal_medium = img_normal_medium;
        }

        public void setImg_scaled_large(String img_scaled_large) {
            this.img_scaled_large = img_scaled_large;
        }

        /**
         * Keeps the caller's array reference as is; later changes to that array show through
         * getImg_urls_large.
         */
        public void setImg_urls_large(BabyVPF.Items.Img_urls_large[] img_urls_large) {
            this.img_urls_large = img_urls_large;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setLike_id(String like_id) {
            this.like_id = like_id;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public void setShop_avatar_url(String shop_avatar_url) {
            this.shop_avatar_url = shop_avatar_url;
        }

        public void setWide_avatar_url(String wide_avatar_url) {
            this.wide_avatar_url = wide_avatar_url;
        }

        public void setWhite_avatar_url(String white_avatar_url) {
            this.white_avatar_url = white_avatar_url;
        }

        public void setBlack_avatar_url(String black_avatar_url) {
            this.black_avatar_url = black_avatar_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        public void setBuy_url(String buy_url) {
            this.buy_url = buy_url;
        }

        public void setBuy_domain(String buy_domain) {
            this.buy_domain = buy_domain;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public void setScaled_img_width(String scaled_img_width) {
            this.scaled_img_width = scaled_img_width;
        }

        public void setScaled_img_height(String scaled_img_height) {
            this.scaled_img_height = scaled_img_height;
        }

        /**
         * Bound from each element of the img_urls_large array using the same setter-to-key naming,
         * so setImg_url fills img_url.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Img_urls_large {
            private String img_url;
            /**
             * Dimensions of this one image as text; size each image from its own pair rather than
             * from the first element's.
             */
            private String width;
            private String height;

            public String getImg_url() {
                return img_url;
            }

            public String getWidth() {
                return width;
            }

            public String getHeight() {
                return height;
            }

            public void setImg_url(String img_url) {
                this.img_url = img_url;
            }

            public void setWidth(String width) {
                this.width = width;
            }

            public void setHeight(String height) {
                this.height = height;
            }
        }


    }

}
