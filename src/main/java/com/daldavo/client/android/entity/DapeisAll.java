/*
 * Holds an array of DeployVPF.Dapeis with a total_count, both filled by Jackson through the
 * setters; total_count stays 0 when its key is absent, and the array may be null.
 */
package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DapeisAll {
	private DeployVPF.Dapeis[] dapeis;
	private int total_count;

	public DeployVPF.Dapeis[] getDapeis() {
		return dapeis;
	}

	public void setDapeis(DeployVPF.Dapeis[] dapeis) {
		this.dapeis = dapeis;
	}

	public int getTotal_count() {
		return total_count;
	}

	public void setTotal_count(int total_count) {
		this.total_count = total_count;
	}
	
	

}
