/*
 * Plain holder for a document link: its url, the label shown for it and a type string, all set in
 * the constructor.
 */
package com.samsung.overmob.mygalaxy.data.catalog;

public class ModelDocuments {
	
	public String url;
	public String label;
	public String type;
	
	public ModelDocuments(final String url,final String label,final String type){
		this.url = url;
		this.label = label;
		this.type = type;
	}
}
