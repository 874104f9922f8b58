/*
 * Holds one tariff row for display: a header, the rate as text, the provider name, the corporate
 * name and a preferred flag. Because the rate is a String, its formatting and any currency text
 * are exactly what the caller stored.
 */
package com.alvilix.odoconuser.pojo;

public class ShowTarrif {

	private String header = "";
	private String rate = "";
	private String spName = "";
	private String corporate = "";
	/**
	 * isPrefered has no initializer, so it starts false; it is read through isPrefered() and set
	 * through setPrefered.
	 */
	private boolean isPrefered;
	public String getHeader() {
		return header;
	}
	public void setHeader(String header) {
		this.header = header;
	}
	public String getRate() {
		return rate;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
	public String getSpName() {
		return spName;
	}
	public void setSpName(String spName) {
		this.spName = spName;
	}
	public String getCorporate() {
		return corporate;
	}
	public void setCorporate(String corporate) {
		this.corporate = corporate;
	}
	public boolean isPrefered() {
		return isPrefered;
	}
	public void setPrefered(boolean isPrefered) {
		this.isPrefered = isPrefered;
	}
	@Override
	public String toString() {
		return "ShowTarrif{header='" + header + "', rate='" + rate + "', spName='" + spName + "', corporate='"
				+ corporate + "', isPrefered=" + isPrefered + "}";
	}
}
