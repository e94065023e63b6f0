/*
 * Holds a station's name, id, time, coordinates and a passed flag, all filled through setters. It
 * is Serializable for standard Java serialization.
 */
package com.oblenix.eduapp.entity;

import java.io.Serializable;

/**
 * 校车站点
 */
public class SchoolBusStation implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String stationId;
	private String time;
	/**
	 * The coordinates are strings with setters but no getters here.
	 */
	private String longitude;
	private String latitude;
	/**
	 * Plain int, so values other than the documented 0 and 1 are stored unchanged.
	 */
	private int hasGone;// 0 未经过, 1 已经过

	public SchoolBusStation() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public int getHasGone() {
		return hasGone;
	}

	public void setHasGone(int hasGone) {
		this.hasGone = hasGone;
	}
}
