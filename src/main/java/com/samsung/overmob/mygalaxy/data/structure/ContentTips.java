/*
 * Tip content, type code 2, built from JSON entirely by the AbsContent constructor, no extras.
 */
package com.samsung.overmob.mygalaxy.data.structure;

import org.json.JSONObject;

public class ContentTips extends AbsContent {
	
	public static final int TYPE= 2;

	public ContentTips(JSONObject jsonContent) throws UnavailableContentException {
		super(jsonContent);
	}
	
	
}
