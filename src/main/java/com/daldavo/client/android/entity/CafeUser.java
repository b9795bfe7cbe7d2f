/*
 * Wraps the JSON object under the key user, with a fuller profile than the shared user model:
 * follow state, check-in state, honours, experience and payment links. All classes here are
 * Serializable, so an instance can be written with Java serialization as a whole. That works only
 * because each nested type, Honour and Experience, is Serializable as well. Flags such as
 * is_following and checked arrive as the strings true or false rather than booleans.
 */
package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CafeUser implements Serializable {
	public User user;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class User  implements Serializable {
	   /** 用户ID */
	    public String user_id;
		/** 显示的名字 */
		public String display_name;
		/** QQ昵称 */
		public String name;
		/** 是否女生 */
		public String is_gril;
		/** qq号 */
		public String qq;
		/** 城市 */
		public String city;
		/** 中等头像 */
		public String avatar_img_medium;
		/** 小头像 */
		public String avatar_img_small;
		/** 背景图 */
		public String bg_img;
		/** 公开的当前用户关注的用户数量 */
		public String following_count;
		/** 公开的当前用户的粉丝数量，观众 */
		public String followers_count;
		/** 公开的当前用户的大片数量 */
		public String posts_count;
		
		/** 用户的搭配数量 */
		public String dapei_count;
		/** 用户的 V大片数量 */
		public String v_dapei_count;
		/** 用户的大片喜欢数量 */
		public String dapei_likes_count;
		/** 等级 */
		public String level;

		/** 当前的用户是否被当前用户关注。true/false */
		public String is_following;
		
		/** 用户的荣誉列表 */
		public List<Honour> honour;
		/** 用户对自己的描述 */
		public String desc;

		/** 用户是否按过签到按钮,true or false */
		public String checked;

		public String intro_url;
		
		public Experience experience;

		/**当前已签到次数*/
		public String check_times;

		public String level_bg_img;

		/**money_url 跳转地址*/
		public String money_url;

		/**当前vip账户的单位金额*/
		public String money;

		/**
		 * One honour entry; its fields are strings copied from the JSON unchanged.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Honour  implements Serializable{
			public String active;
			public String name;
			public String url;
			public String img;
		}
		
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Experience  implements Serializable{
			/** 上次获得经验时的级别*/
			public String level;
			/** 获得经验时的称号*/
			public String name;
			/** 当前经验总值*/
			public String score;
			/** 当前等级最低要求经验分数*/
			public String current_level_score;
			/** 当前等级到下一等级时总得经验*/
			public String next_level_score;

			/**
			 * Mapped from the JSON key check_in_score; like the other scores, kept as text.
			 */
			public String check_in_score;
		}
	}

}
