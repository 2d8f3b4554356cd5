// Stand-in for the MoPub ads SDK (com.mopub.*), written for this project; see MoPub.
package com.mopub.network;

import org.json.JSONObject;

public class ImpressionData {
    private final JSONObject jsonRepresentation;

    ImpressionData(JSONObject jsonRepresentation) {
        this.jsonRepresentation = jsonRepresentation;
    }

    public JSONObject getJsonRepresentation() {
        return jsonRepresentation;
    }
}
