/*
 * Enumerates fragment kinds, each bound to a fixed string that getTag returns for use as the tag
 * of a fragment transaction.
 */
package com.alvilix.odoconuser.common;

public enum FragmentTag {

	/**
	 * Tag strings need not match the constant names: RENT maps to "rate" and VEHICLEMODEL to
	 * "vhmodel".
	 */
	BOOKINGCONFIRM("bookingconfirm"), BOOKINGDETAIL("bookingdetail"), CURRENTSTATUS(
			"currentstatus"), MYBOOKINGS("mybookings"), PROFILE("profile"), RENT(
			"rate"), WELCOME("welcome"), ADDFAVOURITE("addfavourite"), SEARCHLOCATION(
					"searchlocation"), OTP(
							"otp"), VEHICLEMODEL("vhmodel"), UPDATEAPP("updateapp");
	private final String tag;

	FragmentTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
