/*
 * Holds six string values for one device booking entry; the constructor sets them all together,
 * and the getters and setters read or replace one at a time with no checks or conversion.
 */
package com.samsung.overmob.mygalaxy.data.crm;

public class CrmDeviceServiceBooking {

    /**
     * Fields are package-private, so other classes in this package can read and write them
     * directly, bypassing the accessors.
     */
    String imei;
    String id_device;
    String device;
    String cod_device;
    String url;
    String url_dev;

    public CrmDeviceServiceBooking(String imei, String id_device, String device, String cod_device, String url, String url_dev) {
        this.imei = imei;
        this.id_device = id_device;
        this.device = device;
        this.cod_device = cod_device;
        this.url = url;
        this.url_dev = url_dev;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getId_device() {
        return id_device;
    }

    public void setId_device(String id_device) {
        this.id_device = id_device;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getCod_device() {
        return cod_device;
    }

    public void setCod_device(String cod_device) {
        this.cod_device = cod_device;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl_dev() {
        return url_dev;
    }

    public void setUrl_dev(String url_dev) {
        this.url_dev = url_dev;
    }
}
