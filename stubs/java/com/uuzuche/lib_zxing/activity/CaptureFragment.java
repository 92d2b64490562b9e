package com.uuzuche.lib_zxing.activity;

// Stands in for lib_zxing's CaptureFragment (com.uuzuche.lib_zxing): the camera is a device, so the
// fragment shows its layout and decodes the pictures handed to handleDecode.

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CaptureFragment extends Fragment {
    private CodeUtils.AnalyzeCallback analyzeCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getArguments() == null ? 0 : getArguments().getInt(CodeUtils.LAYOUT_ID);
        // With no layout id this stub shows an empty View, where lib_zxing inflates its own
        // capture layout instead.
        return layoutId == 0 ? new View(getContext()) : inflater.inflate(layoutId, container, false);
    }

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    /** A frame the camera would deliver: its code's text goes to the callback. */
    public void handleDecode(Bitmap barcode) {
        String result = CodeUtils.decode(barcode);
        if (analyzeCallback == null) return;
        if (result == null) analyzeCallback.onAnalyzeFailed();
        else analyzeCallback.onAnalyzeSuccess(barcode, result);
    }
}
