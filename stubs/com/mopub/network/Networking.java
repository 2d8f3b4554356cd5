// Stand-in for the MoPub ads SDK (com.mopub.*), written for this project; see MoPub. There is no
// network here, so there is no request queue to make.
package com.mopub.network;

import android.content.Context;

public class Networking {
    public static void getRequestQueue(Context context) {
    }
}
