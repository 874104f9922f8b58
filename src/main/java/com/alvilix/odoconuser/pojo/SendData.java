/*
 * Bundles an empData string with two Integer lists, rowList and addressRowList. The constructor
 * starts them as "" and empty lists, so getters return null only if a setter stored null. The
 * getters return the live lists, so adding to one changes this object.
 */
package com.alvilix.odoconuser.pojo;

import java.util.ArrayList;

public class SendData {
	private String empData;
	private ArrayList<Integer> rowList;
	private ArrayList<Integer> addressRowList;

	public SendData() {
		this.empData = "";
		this.rowList = new ArrayList<Integer>();
		this.addressRowList = new ArrayList<Integer>();
	}

	public String getEmpData() {
		return empData;
	}

	public void setEmpData(String empData) {
		this.empData = empData;
	}

	public ArrayList<Integer> getRowList() {
		return rowList;
	}

	public void setRowList(ArrayList<Integer> rowList) {
		this.rowList = rowList;
	}

	public ArrayList<Integer> getAddressRowList() {
		return addressRowList;
	}

	public void setAddressRowList(ArrayList<Integer> addressRowList) {
		this.addressRowList = addressRowList;
	}

}
