package com.uuzuche.lib_zxing.activity;

// Stands in for lib_zxing's ZXingLibrary (com.uuzuche.lib_zxing).

import android.content.Context;

public class ZXingLibrary {

    /** The real library sizes its camera preview from the display here; the stand-in has no camera. */
    public static void initDisplayOpinion(Context context) {
    }
}
