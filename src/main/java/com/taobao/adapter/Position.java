/*
 * Labelled point with public coordinates; only the label is set at construction, so every
 * coordinate starts at 0.0.
 */
package com.taobao.adapter;

public class Position {

    public String label;

    public double latitude;

    public double longitude;

    public double altitude;

    public Position(String label) {
        this.label = label;
    }

    public void setLatLng(double lat, double lng) {
        this.latitude = lat;
        this.longitude = lng;
    }
}
