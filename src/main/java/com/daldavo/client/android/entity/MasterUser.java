/*
 * Bundles a profile update: the editable text fields in UpdateUser, serialized under the JSON key
 * user, plus optional background and avatar image bytes with their type strings. Callers build it
 * with either constructor; the one-argument form leaves both images and both types null. The byte
 * arrays are stored and returned as the same references, so changing an array after handing it
 * over changes what this object holds.
 */
package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MasterUser {
	/**
	 * The field shares its type's name; the annotation fixes the JSON key as user regardless.
	 */
	@JsonProperty("user")
	private UpdateUser UpdateUser;
	
	private byte[] bg_image;
	private byte[] avatar_image;
	private String bg_image_type;
	private String avatar_image_type;
	
	/**
	 * Stores all five values as given, without checking that an image and its type are both set or
	 * both null.
	 */
	public MasterUser(UpdateUser UpdateUser,byte[] bg_image,byte[] avatar_image,String bg_image_type,String avatar_image_type){		
		this.UpdateUser = UpdateUser;
		this.bg_image = bg_image;
		this.avatar_image = avatar_image;
		this.bg_image_type = bg_image_type;
		this.avatar_image_type = avatar_image_type;
	}
	
	public MasterUser(UpdateUser UpdateUser){
		this.UpdateUser = UpdateUser;
	}

	public UpdateUser getUpdateUser() {
		return UpdateUser;
	}

	public void setUpdateUser(UpdateUser updateUser) {
		UpdateUser = updateUser;
	}

	public byte[] getBg_image() {
		return bg_image;
	}

	public void setBg_image(byte[] bg_image) {
		this.bg_image = bg_image;
	}

	public byte[] getAvatar_image() {
		return avatar_image;
	}

	public void setAvatar_image(byte[] avatar_image) {
		this.avatar_image = avatar_image;
	}

	public String getBg_image_type() {
		return bg_image_type;
	}

	public void setBg_image_type(String bg_image_type) {
		this.bg_image_type = bg_image_type;
	}

	public String getAvatar_image_type() {
		return avatar_image_type;
	}

	public void setAvatar_image_type(String avatar_image_type) {
		this.avatar_image_type = avatar_image_type;
	}


	/**
	 * Text fields for the update, built only through the five-argument constructor, whose order is
	 * name, is_girl, qq, city, desc.
	 */
	public static class UpdateUser {
		private String name;
		private String is_girl;
		private String qq;
		private String city;
		private String desc;

		public UpdateUser(String name,String is_girl,String qq,String city,String desc){
			this.name = name;
			this.is_girl = is_girl;
			this.qq = qq;
			this.city = city;
			this.desc = desc;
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

		public String getQq() {
			return qq;
		}

		public void setQq(String qq) {
			this.qq = qq;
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
