package org.webrtc.sdk;

// Stands in for the Alibaba RTC SDK's video surface: a plain SurfaceView the engine would render into.

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SophonSurfaceView extends SurfaceView {

    public SophonSurfaceView(Context context) {
        super(context);
    }

    public SophonSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
