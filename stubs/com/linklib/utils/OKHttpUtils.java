// Stand-in for the outside library com.linklib, which no registry serves: plain GETs through OkHttp.
package com.linklib.utils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OKHttpUtils {
    private static OKHttpUtils ins;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized OKHttpUtils getIns() {
        if (ins == null) {
            ins = new OKHttpUtils();
        }
        return ins;
    }

    public Response pUrl(String url) throws IOException {
        return client.newCall(new Request.Builder().url(url).build()).execute();
    }

    /** The body as text, or null on a failure or a non-2xx answer. */
    public String getUrlStr(String url) {
        try (Response response = pUrl(url)) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            MLog.d("OKHttpUtils", url + ": " + e);
            return null;
        }
    }
}
