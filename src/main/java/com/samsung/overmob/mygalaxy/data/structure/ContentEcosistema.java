/*
 * Adds nothing to AbsContent's parsing and checks, apart from the type code 7 held in TYPE.
 */
package com.samsung.overmob.mygalaxy.data.structure;

import org.json.JSONObject;

public class ContentEcosistema extends AbsContent {

    public static final int TYPE = 7;
    public ContentEcosistema(JSONObject jsonContent) throws UnavailableContentException {
        super(jsonContent);
    }

}
