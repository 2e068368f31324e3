/*
 * Holds the fields of one effect's info.json, filled by JSON parsing through its setters. A key
 * missing from the JSON leaves its string null and its strength or rotation 0.
 */
package org.cynefen.lib.filter.gpu.funcfilter.entity;

public class EffectJsonRes {
	private String showtext;
	private String groupname;
	/**
	 * The loader matches this text, after trimming, against MVGPUFilterType constant names. A
	 * missing or unmatched name makes it fall back to a default blend type.
	 */
	private String gpufiltertype;
	private String name;
	private int strength;
	private int rotation;

	public String getGpufiltertype() {
		return gpufiltertype;
	}

	public String getGroupname() {
		return groupname;
	}

	public String getName() {
		return name;
	}

	public int getRotation() {
		return rotation;
	}

	public String getShowtext() {
		return showtext;
	}

	public int getStrength() {
		return strength;
	}

	public void setGpufiltertype(String gpufiltertype) {
		this.gpufiltertype = gpufiltertype;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public void setShowtext(String showtext) {
		this.showtext = showtext;
	}

	public void setStrength(int strength) {
		this.strength = strength;
	}
}
