// Stand-in for the old Facebook Android client (its service can't be reached here): every Graph
// API request fails with an IOException.
package com.facebook.android;

import android.os.Bundle;

import java.io.IOException;

public class Facebook {
    private final String appId;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
        throw new IOException("Facebook is not available: " + httpMethod + " " + graphPath);
    }
}
