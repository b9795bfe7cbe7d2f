/*
 * Plain holder for one pairing option: group name, thing ID, label, category ID and a boolean
 * flag. It has getters and setters but no serialization support of its own.
 */
package com.daldavo.client.android.entity;

public class DapeiPairs {

	private String group_name;
	private String thing_id;
	private String label;
	private String category_id;
	private boolean flag;
	
	public String getGroup_name() {
		return group_name;
	}
	public String getThing_id() {
		return thing_id;
	}
	public String getLabel() {
		return label;
	}
	public String getCategory_id() {
		return category_id;
	}
	/**
	 * flag starts false; Jackson would expose it as the property flag through isFlag.
	 */
	public boolean isFlag() {
		return flag;
	}
	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	public void setThing_id(String thing_id) {
		this.thing_id = thing_id;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

}
