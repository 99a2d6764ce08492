/*
 * Callback through which LocationService delivers each reverse-geocoded LocationInfo result.
 */
package com.jh.common.location;

public interface JHLocationListener {
    public void onLocationChanged(LocationInfo loc);
}
