/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves: the phone's vibrator
 * and lights. A plain stand-in; the host has neither, so nothing is switched.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    /**
     * Nothing vibrates here, unlike Nokia's DeviceControl.
     */
    public static void startVibra(int frequency, long duration) {
    }

    public static void setLights(int light, int level) {
    }
}
