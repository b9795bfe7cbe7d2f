/*
 * Jackson-mapped body holding a list of order ids, three numeric ids (ship address, shipping
 * method, payment method) and per-brand mark strings; unknown JSON properties are skipped on read.
 */
package com.daldavo.client.android.entity.order;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MergeOrders {
	
	@JsonProperty("ids")
    public ArrayList<String> ids;
    
    /**
     * Primitive ints default to 0 when they are absent from the JSON or never set.
     */
    @JsonProperty("ship_address_id")
    public int ship_address_id;
    
    @JsonProperty("shipping_method_id")
    public int shipping_method_id;
    
    @JsonProperty("payment_method_id")
    public int payment_method_id;
    
    @JsonProperty("marks")
    public ArrayList<Marks> marks;
	
    @JsonIgnoreProperties(ignoreUnknown = true)
	@SuppressLint("ParcelCreator") 
	public static class Marks   {
		@JsonProperty("brand_id")
		public String brand_id;
		@JsonProperty("mark")
		public String mark;
    }
	
}
