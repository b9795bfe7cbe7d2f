/*
 * Describes an add-to-cart request body: a SKU, a quantity and the chosen property/value id pairs,
 * mapped to JSON names by Jackson annotations, with unknown properties ignored on read.
 */
package com.daldavo.client.android.entity.order;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator") 
public class GoodsAddCartParam{

    @JsonProperty("sku_id")
    public String sku_id;

    @JsonProperty("quantity")
    public String quantity;

    @JsonProperty("properties")
    public ArrayList<Properties> properties;
	
    @JsonIgnoreProperties(ignoreUnknown = true)
	public static class Properties{
	    @JsonProperty("property_id")
	    public String property_id;
	
	    @JsonProperty("property_value_id")
	    public String property_value_id;
	}
}
