/*
 * Holds one feature entry with an image, title, title colour and content; toString returns only
 * the title.
 */
package com.samsung.overmob.mygalaxy.data.catalog;

public class ModelFeature {
	
	public String image;
	public String title;
	public String titeColor;
	public String content;
	
	public ModelFeature(final String image,final String title, final String titeColor, final String content){
		this.image = image;
		this.title = title;
		// A null or empty colour falls back to "black", so this field is never null or empty.
		this.titeColor = (titeColor!= null && ! titeColor.equals("")) ? titeColor : "black";
		this.content = content;
	}
	
	@Override
	public String toString(){
		return title;
	}

}
