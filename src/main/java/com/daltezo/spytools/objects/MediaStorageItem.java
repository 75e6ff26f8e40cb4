package com.daltezo.spytools.objects;

import java.io.Serializable;

/**
 * One row of the hidden store: the stored file, its shown name and what is known of it.
 */
public class MediaStorageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String path;
	private String name;
	private int type;
	private String extention;
	private String duration;
	private String resolution;
	private long date;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** Where the stored file stands now: its path. */
	public String getNewPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getExtention() {
		return extention;
	}

	public void setExtention(String extention) {
		this.extention = extention;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public long getDate() {
		return date;
	}
}
