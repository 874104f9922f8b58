/*
 * Holds three integer settings, each with a getter and setter, and every new instance starts at
 * sync frequency 10, garage radius 10 and service radius 20. Nothing checks the values, so a
 * setter stores zero or a negative number exactly as given.
 */
package com.alvilix.odoconuser.pojo;

public class AppSettings {

	private int syncFreq = 10;
	private int garageRadius = 10;
	private int serviceRadius = 20;
	public int getSyncFreq() {
		return syncFreq;
	}
	public void setSyncFreq(int syncFreq) {
		this.syncFreq = syncFreq;
	}
	public int getGarageRadius() {
		return garageRadius;
	}
	public void setGarageRadius(int garageRadius) {
		this.garageRadius = garageRadius;
	}
	public int getServiceRadius() {
		return serviceRadius;
	}
	public void setServiceRadius(int serviceRadius) {
		this.serviceRadius = serviceRadius;
	}
	@Override
	public String toString() {
		return "AppSettings{" +
				"syncFreq=" + syncFreq +
				", garageRadius=" + garageRadius +
				", serviceRadius=" + serviceRadius +
				'}';
	}
}
