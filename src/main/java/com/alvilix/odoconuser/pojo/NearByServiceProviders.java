/*
 * Pairs a list of ServiceProvider entries with a service-available flag; a new instance starts
 * with an empty list and false. The getter returns the live list, so changes to it alter this
 * object, and the setter replaces the reference, accepting null.
 */
package com.alvilix.odoconuser.pojo;

import java.util.ArrayList;

public class NearByServiceProviders {

	private ArrayList<ServiceProvider> nearByServiceProviders;
	private boolean serviceAvailable;
	
	public NearByServiceProviders() {
		nearByServiceProviders = new ArrayList<ServiceProvider>();
		serviceAvailable = false;
	}
	
	public boolean isServiceAvailable() {
		return serviceAvailable;
	}
	public void setServiceAvailable(boolean serviceAvailable) {
		this.serviceAvailable = serviceAvailable;
	}
	public ArrayList<ServiceProvider> getNearByServiceProviders() {
		return nearByServiceProviders;
	}
	public void setNearByServiceProviders(ArrayList<ServiceProvider> nearByServiceProviders) {
		this.nearByServiceProviders = nearByServiceProviders;
	}
	
	/**
	 * The printed label is "NearByGarages", not the class name, so searches in log output must use
	 * that text.
	 */
	@Override
	public String toString() {
		return "NearByGarages [nearByServiceProviders=" + nearByServiceProviders + ", serviceAvailable="
				+ serviceAvailable + "]";
	}
}
