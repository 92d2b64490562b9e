// Stand-in for Baidu mobile statistics (mobstat): collects nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void autoTrace(Context context) {
    }
}
