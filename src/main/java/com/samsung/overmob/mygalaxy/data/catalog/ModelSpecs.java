/*
 * Holds a named spec value with an optional list of nested specs, so specs can form a tree of name
 * and value pairs.
 */
package com.samsung.overmob.mygalaxy.data.catalog;

import java.util.ArrayList;

public class ModelSpecs {
	
	public String name;
	public String value;
	public ArrayList<ModelSpecs> modelValues;

	public ModelSpecs(final String name,final String value,final ArrayList<ModelSpecs> modelValues){
		this.name = name;
		this.value = value;
		this.modelValues = modelValues;
	}

}
