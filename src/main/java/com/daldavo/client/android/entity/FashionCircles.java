package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 时尚圈动态（users/{id}/ssq.json, and brand promotions）: {"result":0,"notifications":[..]}.
 * With dapei_id, post_id or discount_id in the query the list holds just that one entry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FashionCircles {

	/** 动态列表 */
	@JsonProperty("notifications")
	private Notifications[] notifications;

	public Notifications[] getNotifications() {
		return notifications;
	}

	public void setNotifications(Notifications[] notifications) {
		this.notifications = notifications;
	}

	/**
	 * One entry of the feed. type is "Item" (an outfit, id is the dapei id; with object_id it
	 * answers the question object_id / object_title), "Post" (a web post, share_url is its page)
	 * or "Discount" (a brand offer, who_id is the brand id). who / who_id / avatar_url name the
	 * author. Counts are strings; like_id is the viewer's like, "0" or empty when not liked.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Notifications {
		/** 类型：Item / Post / Discount */
		@JsonProperty("type")
		private String type;
		/** 对象ID */
		@JsonProperty("id")
		private String id;
		/** 作者名 */
		@JsonProperty("who")
		private String who;
		/** 作者ID（用户或品牌） */
		@JsonProperty("who_id")
		private String who_id;
		/** 作者头像 */
		@JsonProperty("avatar_url")
		private String avatar_url;
		@JsonProperty("title")
		private String title;
		@JsonProperty("content")
		private String content;
		/** 发布时间 */
		@JsonProperty("created_at")
		private String created_at;
		/** 图片，至少一张 */
		@JsonProperty("photos")
		private Photos[] photos;
		@JsonProperty("likes_count")
		private String likes_count;
		@JsonProperty("comments_count")
		private String comments_count;
		/** 当前用户的喜欢ID，"0" 表示未喜欢 */
		@JsonProperty("like_id")
		private String like_id;
		/** 分享链接 */
		@JsonProperty("share_url")
		private String share_url;
		/** 最新的评论（最多显示两条） */
		@JsonProperty("comments")
		private Comment[] comments;
		/** 所回答的问题ID，空表示普通搭配 */
		@JsonProperty("object_id")
		private String object_id;
		/** 所回答的问题标题 */
		@JsonProperty("object_title")
		private String object_title;

		public String getType() {
			return type;
		}

		public String getId() {
			return id;
		}

		public String getWho() {
			return who;
		}

		public String getWho_id() {
			return who_id;
		}

		public String getAvatar_url() {
			return avatar_url;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getCreated_at() {
			return created_at;
		}

		public Photos[] getPhotos() {
			return photos;
		}

		public String getLikes_count() {
			return likes_count;
		}

		public void setLikes_count(String likes_count) {
			this.likes_count = likes_count;
		}

		public String getComments_count() {
			return comments_count;
		}

		public String getLike_id() {
			return like_id;
		}

		public void setLike_id(String like_id) {
			this.like_id = like_id;
		}

		public String getShare_url() {
			return share_url;
		}

		public Comment[] getComments() {
			return comments;
		}

		public String getObject_id() {
			return object_id;
		}

		public String getObject_title() {
			return object_title;
		}

		/**
		 * 图片：地址和像素尺寸。width and height are strings that the screens parse as ints.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Photos {
			@JsonProperty("img_url")
			private String img_url;
			@JsonProperty("width")
			private String width;
			@JsonProperty("height")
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
		}
	}
}
