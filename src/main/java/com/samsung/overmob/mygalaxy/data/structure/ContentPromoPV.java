/*
 * Promotion content, type code 5, whose point-of-sale ids HomeItem matches against ContentPV
 * entries.
 */
package com.samsung.overmob.mygalaxy.data.structure;

import org.json.JSONObject;

public class ContentPromoPV extends AbsContent {
	
	public static final int TYPE= 5;

	public ContentPromoPV(JSONObject jsonContent) throws UnavailableContentException {
		super(jsonContent);
	}
	
	
}
