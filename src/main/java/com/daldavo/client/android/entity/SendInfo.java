/*
 * Packs a post to publish: SendInfo wraps one PubImage, which holds a description, tag strings and
 * a list of ImageInfo. Each ImageInfo holds raw image bytes, a type, a size and tags. Tag and
 * TagInfo are also Parcelable, so tag data alone can cross a Parcel. Tag writes its TagInfo with
 * writeParcelable and reads it back with TagInfo's class loader. In each Parcelable, the Parcel
 * constructor must read fields in the order writeToParcel writes them.
 */
package com.daldavo.client.android.entity;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

public class SendInfo {
	public PubImage selfie;
	public SendInfo(PubImage selfie){
		this.selfie = selfie;
	}
	public static class PubImage{
		public List<ImageInfo> imageInfo;
		public String describe;
		public List<String> tag_str;
		public PubImage(List<ImageInfo> imageInfo,String describe,List<String> tag_str){
			this.imageInfo = imageInfo;
			this.describe = describe;
			this.tag_str = tag_str;
		}
		public static class ImageInfo{
			public byte[] img;
			public String imgType;
			public String width;
			public String height;
			public List<Tag> tag;
			/**
			 * The fourth argument is stored as height; width and height are strings kept as given.
			 */
			public ImageInfo(byte[] img, String imgType, String width, String heght, List<Tag> tag){
				this.img = img;
				this.imgType = imgType;
				this.width = width;
				this.height = heght;
				this.tag = tag;
			}
			@JsonIgnoreProperties(ignoreUnknown = true)
			@SuppressLint("ParcelCreator")
			public static class Tag implements Parcelable {

				private static final long serialVersionUID = 1L;
				public String name;
				public String type;
				public TagInfo taginfo;
				
				/**
				 * This no-argument constructor lets Jackson create a Tag before filling its
				 * fields.
				 */
				public Tag(){
					
				}
				public Tag(String name, String type,
						TagInfo taginfo) {
					super();
					this.name = name;
					this.type = type;
					this.taginfo = taginfo;
				}
				
				
				@Override
				public int describeContents() {
					return 0;
				}
				@Override
				public void writeToParcel(Parcel dest, int flags) {
					dest.writeString(name);
					dest.writeString(type);
					// writeParcelable records the class name before TagInfo's fields, and it also
					// accepts a null taginfo, which reads back as null.
					dest.writeParcelable(taginfo, flags);
				}
				
				public Tag(Parcel in) {
					name = in.readString();
					type = in.readString();
					// The class loader is needed to find TagInfo from the class name stored by
					// writeParcelable.
					taginfo = in.readParcelable(TagInfo.class.getClassLoader());
				}
				
				public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
					@Override
					public Tag createFromParcel(Parcel source) {
						return new Tag(source);
					}
					@Override
					public Tag[] newArray(int size) {
						return new Tag[size];
					}
				};
				
				@JsonIgnoreProperties(ignoreUnknown = true)
				@SuppressLint("ParcelCreator")
				public static class TagInfo implements Parcelable {
					public String point_X;
					public String direction;
					public String point_Y;
					
					public TagInfo(){
						
					}
					public TagInfo(String point_X, String point_Y,
							String direction) {
						super();
						this.point_X = point_X;
						this.point_Y = point_Y;
						this.direction = direction;
					}
					
					
					@Override
					public int describeContents() {
						return 0;
					}
					@Override
					public void writeToParcel(Parcel dest, int flags) {
						// Writes point_X, direction, point_Y, which is not the order the fields
						// are declared in. The Parcel constructor reads in this same order, so the
						// two must change together.
						dest.writeString(point_X);
						dest.writeString(direction);
						dest.writeString(point_Y);
					}
					
					public TagInfo(Parcel in) {
						point_X = in.readString();
						direction = in.readString();
						point_Y = in.readString();
					}
					
					public static final Parcelable.Creator<TagInfo> CREATOR = new Parcelable.Creator<TagInfo>() {
						@Override
						public TagInfo createFromParcel(Parcel source) {
							return new TagInfo(source);
						}
						@Override
						public TagInfo[] newArray(int size) {
							return new TagInfo[size];
						}
					};
					
				}
				
				
			}
		}
	}
}
