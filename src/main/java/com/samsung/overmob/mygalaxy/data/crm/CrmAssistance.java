package com.samsung.overmob.mygalaxy.data.crm;

/**
 * One assistance entry of a registered device: a title, matched by the product page to pick the
 * action, and the body shown in its dialog.
 */
public class CrmAssistance {

    String title;
    String body;

    public CrmAssistance(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
