/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves:
 * only post(url) and the request it builds.
 */
package com.androidnetworking;

public class AndroidNetworking {
    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
