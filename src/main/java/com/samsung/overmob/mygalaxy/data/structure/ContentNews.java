/*
 * News content, type code 3, built from JSON entirely by the AbsContent constructor.
 */
package com.samsung.overmob.mygalaxy.data.structure;

import org.json.JSONObject;

public class ContentNews extends AbsContent {
	
	public static final int TYPE= 3;
	public ContentNews(JSONObject jsonContent) throws UnavailableContentException {
		super(jsonContent);
	}
	
}
