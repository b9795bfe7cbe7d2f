/*
 * Holds one notification: the notified object's type as text, the object itself as an Item, and
 * the creation time as an unparsed string, with plain getters and setters.
 */
package com.daldavo.client.android.entity;

public class Notification {
 private String notified_object_type;
 private Item notified_object;
 private String created_at;
 public String getNotified_object_type() {
	return notified_object_type;
}
public void setNotified_object_type(String notified_object_type) {
	this.notified_object_type = notified_object_type;
}
public Item getNotified_object() {
	return notified_object;
}
public void setNotified_object(Item notified_object) {
	this.notified_object = notified_object;
}
public String getCreated_at() {
	return created_at;
}
public void setCreated_at(String created_at) {
	this.created_at = created_at;
}

 
 
}
