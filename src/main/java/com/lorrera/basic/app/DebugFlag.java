/*
 * Holds a process-wide debug switch that reads false until setDebug is called.
 */
package com.lorrera.basic.app;

public class DebugFlag {


    private static boolean debug;

    public static boolean getDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        DebugFlag.debug = debug;
    }

}
