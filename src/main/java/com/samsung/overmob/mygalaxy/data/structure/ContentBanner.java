/*
 * Adds nothing to AbsContent's parsing and checks beyond the type code 6 in TYPE.
 */
package com.samsung.overmob.mygalaxy.data.structure;

import org.json.JSONObject;

public class ContentBanner extends AbsContent {

    public static final int TYPE = 6;

    public ContentBanner(JSONObject jsonContent) throws UnavailableContentException {
        super(jsonContent);
    }

}
