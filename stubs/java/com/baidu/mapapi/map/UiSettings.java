// Stand-in for the Baidu map SDK's UiSettings: the stand-in view takes no gestures.
package com.baidu.mapapi.map;

public class UiSettings {

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
