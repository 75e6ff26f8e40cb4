package com.daltezo.spytools.objects;

import java.io.Serializable;

public class MediaItem implements Serializable{
	public static enum Type { VIDEO, IMAGE,AUDIO};
	 private static final long serialVersionUID = -2154288092943793913L;
	public String sdcardPath;
	public int id;//videoId and imageId on MediaStore
	
	/**
	 * New items count as IMAGE until set otherwise. date and solution start unset.
	 */
	public Type type = Type.IMAGE;
	public long date;
	//Using for Select
	public boolean isSeleted = false;
	public String  solution;
}
