/*
 * Holds three String values under the names specail, specailID and specailTypeID, each with a
 * plain getter and setter; toString prints all three for logging.
 */
package com.cloud.specialse.bean;

public class SpecialBean {
	private String specail;
	private String specailID;
	private String specailTypeID;
	public String getSpecail() {
		return specail;
	}
	public void setSpecail(String specail) {
		this.specail = specail;
	}
	public String getSpecailID() {
		return specailID;
	}
	public void setSpecailID(String specailID) {
		this.specailID = specailID;
	}
	public String getSpecailTypeID() {
		return specailTypeID;
	}
	public void setSpecailTypeID(String specailTypeID) {
		this.specailTypeID = specailTypeID;
	}
	@Override
	public String toString() {
		return "SpecialBean [specail=" + specail 
				+ ", specailID=" + specailID + ", specailTypeID=" + specailTypeID + "]";
	}
}
