/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves:
 * the listener that getAsJSONObject calls back on the main looper.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {
    void onResponse(JSONObject response);

    void onError(ANError anError);
}
