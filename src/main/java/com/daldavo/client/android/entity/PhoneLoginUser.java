/*
 * Carries the profile a phone-login user submits: text fields in UpdateUser, serialized under the
 * JSON key user, plus avatar image bytes and their type string. It is built through its single
 * constructor, which takes all three values. The avatar array is stored by reference, so later
 * edits to the caller's array show up here.
 */
package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PhoneLoginUser {
	/**
	 * The annotation sets the JSON key to user even though the field shares its type's name.
	 */
	@JsonProperty("user")
	private UpdateUser UpdateUser;
	
	private byte[] avatar_image;
	private String avatar_image_type;
	
	public PhoneLoginUser(UpdateUser UpdateUser,byte[] avatar_image,String avatar_image_type){		
		this.UpdateUser = UpdateUser;
		this.avatar_image = avatar_image;
		this.avatar_image_type = avatar_image_type;
	}
	

	public UpdateUser getUpdateUser() {
		return UpdateUser;
	}

	public void setUpdateUser(UpdateUser updateUser) {
		UpdateUser = updateUser;
	}

	public byte[] getAvatar_image() {
		return avatar_image;
	}

	public void setAvatar_image(byte[] avatar_image) {
		this.avatar_image = avatar_image;
	}

	public String getAvatar_image_type() {
		return avatar_image_type;
	}

	public void setAvatar_image_type(String avatar_image_type) {
		this.avatar_image_type = avatar_image_type;
	}


	/**
	 * Profile fields for this login, including birthday, xingzuo and district; every value is a
	 * String passed through unchanged.
	 */
	public static class UpdateUser {
		private String name;
		private String is_girl;
		private String birthday;
		private String city;
		private String desc;
		private String xingzuo;
		private String district;
		
		/**
		 * Argument order is name, is_girl, birthday, city, desc, xingzuo, district; all are
		 * Strings, so a swapped pair compiles without error and lands in the wrong field.
		 */
		public UpdateUser(String name,String is_girl,String birthday,String city,String desc,String xingzuo,String district){
			this.name = name;
			this.is_girl = is_girl;
			this.birthday = birthday;
			this.city = city;
			this.desc = desc;
			this.xingzuo = xingzuo;
			this.district = district;
		}
		
		
		public String getXingzuo() {
			return xingzuo;
		}

		public void setXingzuo(String xingzuo) {
			this.xingzuo = xingzuo;
		}

		public String getDistrict() {
			return district;
		}

		public void setDistrict(String district) {
			this.district = district;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIs_girl() {
			return is_girl;
		}

		public void setIs_girl(String is_girl) {
			this.is_girl = is_girl;
		}

		public String getBirthday() {
			return birthday;
		}

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

	}
}
