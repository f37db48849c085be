/*
 * Describes one option of a model by colour, memory and size, and tests whether it fits a filter
 * of a given type.
 */
package com.samsung.overmob.mygalaxy.data.catalog;

public class ModelOption {
	
	private String color;
	private String deviceMemory;
	private String size;
	
	public ModelOption(final String color, final String deviceMemory, final String size){
		this.color = color;
		this.deviceMemory = deviceMemory;
		this.size = size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setDeviceMemory(String deviceMemory) {
		this.deviceMemory = deviceMemory;
	}

	public boolean match(final String type, final String value){

        // A null field acts as a wildcard: with color unset, match("color", "red") is true. Only
        // the types "color", "device-memory" and "size" are known; any other type returns false.
        return type.equals("color") ? color == null || value.equals(color) :
                type.equals("device-memory") ? deviceMemory == null || value.equals(deviceMemory) :
                        type.equals("size") ? size == null || value.equals(size) : false;

	}

	@Override
	public String toString(){
		return "ModelOption" + " " + "color" + ": " + color + " " +
		"device-memory" + ": " + deviceMemory + " " + "size" + ": " + size;
	}
}
