// Stand-in for the MoPub ads SDK (com.mopub.*), written for this project; see MoPub. Each shown ad
// sends its impression (the ad unit and its format) to every listener added here.
package com.mopub.network;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionsEmitter {
    private static final List<ImpressionListener> listeners = new ArrayList<>();

    public static void addListener(ImpressionListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(ImpressionListener listener) {
        listeners.remove(listener);
    }

    public static void send(String adUnitId, String adUnitFormat) {
        try {
            ImpressionData impressionData = new ImpressionData(new JSONObject()
                    .put("adunit_id", adUnitId).put("adunit_format", adUnitFormat));
            for (ImpressionListener listener : new ArrayList<>(listeners)) {
                listener.onImpression(adUnitId, impressionData);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
