/*
 * Promotional content, type code 1, built from JSON entirely by the AbsContent constructor.
 */
package com.samsung.overmob.mygalaxy.data.structure;

import org.json.JSONObject;

public class ContentPromozionale extends AbsContent {
	
	public static final int TYPE= 1;

	public ContentPromozionale(JSONObject jsonContent) throws UnavailableContentException {
		super(jsonContent);
	}
	
	
}
