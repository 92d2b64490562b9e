/*
 * Five fixed stat name strings kept in one shared array.
 */
package com.app.lorrera.utils;

/**
 * Names of the RTC stream statistics shown in the video interview's debug toast.
 */
public class StreamStatKeys {

    public static final String[] STAT_NAMES = {"resolution", "fps", "bitrate", "lossRate", "rtt"};
}
