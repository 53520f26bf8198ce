package com.gardenia.gpsmaster.GpsMasterSetting;

/**
 * The settings sent to or read from the watch: units, time format, the user's body data and the
 * five data-view profiles. A plain holder; it reads no stored preferences.
 */
public class WatchSettings {

	private boolean metric;
	private boolean celsius;
	private boolean hour24;
	private boolean male;
	private byte speedUnit;
	/** In tenths of a pound. */
	private int weight;
	/** Years since 1900, month 1-12, day. */
	private byte birthdayYear, birthdayMonth, birthdayDay;
	private byte[][] profiles = new byte[5][];

	public boolean getMetric() {
		return metric;
	}

	public boolean isMetric() {
		return metric;
	}

	public void setMetric(boolean metric) {
		this.metric = metric;
	}

	public boolean getCelsius() {
		return celsius;
	}

	public void setCelsius(boolean celsius) {
		this.celsius = celsius;
	}

	public boolean get24Hr() {
		return hour24;
	}

	public boolean is24Hr() {
		return hour24;
	}

	public void set24Hr(boolean hour24) {
		this.hour24 = hour24;
	}

	public boolean isMale() {
		return male;
	}

	public void setMale(boolean male) {
		this.male = male;
	}

	public byte getSpeedUnit() {
		return speedUnit;
	}

	public void setSpeedUnit(byte speedUnit) {
		this.speedUnit = speedUnit;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public byte getBirthdayYear() {
		return birthdayYear;
	}

	public void setBirthday(byte year, byte month, byte day) {
		birthdayYear = year;
		birthdayMonth = month;
		birthdayDay = day;
	}

	public byte[] getProfileSettings(int index) {
		return profiles[index];
	}

	public void setViewSettings(byte[] profile1, byte[] profile2, byte[] profile3, byte[] profile4, byte[] profile5) {
		profiles = new byte[][] {profile1, profile2, profile3, profile4, profile5};
	}
}
