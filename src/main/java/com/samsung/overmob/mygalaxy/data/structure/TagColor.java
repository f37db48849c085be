package com.samsung.overmob.mygalaxy.data.structure;

/**
 * A news tag and its colour ("#RRGGBB") from the structure feed's vars.tags.
 */
public class TagColor {

    public String tag;
    private String color;

    public TagColor(String tag, String color) {
        this.tag = tag;
        this.color = color;
    }

    public String getColor() {
        return color;
    }
}
