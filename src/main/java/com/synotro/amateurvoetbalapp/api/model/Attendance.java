/*
 * Holds three yes/no flags for a player in a match: injured, drives and attends. Each is false
 * until set, and the class has no logic beyond getters and setters.
 */
package com.synotro.amateurvoetbalapp.api.model;

/**
 * Represents the attendance item in a match
 */
public class Attendance {
	private boolean injured;
	private boolean drives;
	private boolean attends;
	
	public boolean isInjured() {
		return injured;
	}
	public void setInjured(boolean injured) {
		this.injured = injured;
	}
	public boolean isDrives() {
		return drives;
	}
	public void setDrives(boolean drives) {
		this.drives = drives;
	}
	public boolean isAttends() {
		return attends;
	}
	public void setAttends(boolean attends) {
		this.attends = attends;
	}
}
