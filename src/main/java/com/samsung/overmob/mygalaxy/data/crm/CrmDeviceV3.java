/*
 * Carries one device entry from the CRM device list. CrmDevicesV3 builds each instance from one
 * JSON device object, passing its string fields plus a list of CrmAssistance entries built from
 * that device's assistance array. Values are stored exactly as received: dates stay text and
 * nothing is validated, so any field may hold whatever the server sent. After construction the
 * object is only read or changed through its plain accessors.
 */
package com.samsung.overmob.mygalaxy.data.crm;

import java.util.ArrayList;

public class CrmDeviceV3 {

    String imei;
    String deviceId;
    String deviceUrlImage;
    String deviceCod;
    String deviceName;
    String deviceFamily;
    /**
     * Both dates are kept as the server's raw strings; no date parsing happens here.
     */
    String buyDate;
    String registerDate;
    /**
     * The empty default never survives construction, because the only constructor always
     * overwrites paUrl with its argument, null included.
     */
    String paUrl ="";
    String url;
    String urlDev;
    /**
     * Stored by reference: getAssistances hands back this same list, so changes a caller makes to
     * it are seen by this device.
     */
    ArrayList<CrmAssistance> assistances;

    public CrmDeviceV3(String imei, String deviceId, String deviceUrlImage, String deviceCod, String deviceName, String deviceFamily, String buyDate, String registerDate, String paUrl, String url, String urlDev, ArrayList<CrmAssistance> assistances) {
        this.imei = imei;
        this.deviceId = deviceId;
        this.deviceUrlImage = deviceUrlImage;
        this.deviceCod = deviceCod;
        this.deviceName = deviceName;
        this.deviceFamily = deviceFamily;
        this.buyDate = buyDate;
        this.registerDate = registerDate;
        this.paUrl = paUrl;
        this.url = url;
        this.urlDev = urlDev;
        this.assistances = assistances;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceUrlImage() {
        return deviceUrlImage;
    }

    public void setDeviceUrlImage(String deviceUrlImage) {
        this.deviceUrlImage = deviceUrlImage;
    }

    public String getDeviceCod() {
        return deviceCod;
    }

    public void setDeviceCod(String deviceCod) {
        this.deviceCod = deviceCod;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceFamily() {
        return deviceFamily;
    }

    public void setDeviceFamily(String deviceFamily) {
        this.deviceFamily = deviceFamily;
    }

    public String getBuyDate() {
        return buyDate;
    }

    public void setBuyDate(String buyDate) {
        this.buyDate = buyDate;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public String getPaUrl() {
        return paUrl;
    }

    public void setPaUrl(String paUrl) {
        this.paUrl = paUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlDev() {
        return urlDev;
    }

    public void setUrlDev(String urlDev) {
        this.urlDev = urlDev;
    }

    public ArrayList<CrmAssistance> getAssistances() {
        return assistances;
    }

    public void setAssistances(ArrayList<CrmAssistance> assistances) {
        this.assistances = assistances;
    }
}
