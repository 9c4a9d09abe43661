/*
 * Plain stand-in for the separate trip-routing engine, which is not part of this code: the IO values
 * of a routing TrackPoint, with the setters uz.netex.core.GPSUnitMap calls and getters to read them.
 * Written for this project from its caller.
 */
package uz.netex.routing.basic;

public class IoData {
	private int movement;
	private int engineOn;
	private int online;
	private int dat;
	private Integer bak1;
	private Integer bak2;
	private Integer digital1;
	private Integer digital2;
	private Integer digital3;
	private Integer digital4;
	private Integer actualProfile;

	public void setMovement(int movement) {
		this.movement = movement;
	}

	public void setEngineOn(int engineOn) {
		this.engineOn = engineOn;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public void setDat(int dat) {
		this.dat = dat;
	}

	public Integer getBak1() {
		return bak1;
	}

	public void setBak1(Integer bak1) {
		this.bak1 = bak1;
	}

	public void setBak2(Integer bak2) {
		this.bak2 = bak2;
	}

	public Integer getDigital1() {
		return digital1;
	}

	public void setDigital1(int digital1) {
		this.digital1 = digital1;
	}

	public void setDigital2(int digital2) {
		this.digital2 = digital2;
	}

	public void setDigital3(int digital3) {
		this.digital3 = digital3;
	}

	public void setDigital4(int digital4) {
		this.digital4 = digital4;
	}

	public Integer getActualProfile() {
		return actualProfile;
	}

	public void setActualProfile(int actualProfile) {
		this.actualProfile = actualProfile;
	}
}
