package com.selvarel.parsers;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.StringReader;

public class UpdateParser {

    private String serApkUrl;

    public void parse(String jsonStr) {
        // Null or empty text leaves serApkUrl as it was, which is null if nothing was set before.
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        try (JsonReader jsonReader = new JsonReader(new StringReader(jsonStr))) {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                switch (jsonReader.nextName()) {
                    case "url":
                        serApkUrl = jsonReader.nextString();
                        break;
                    default:
                        jsonReader.skipValue();
                        break;
                }
            }
        } catch (Exception e) {
            // Malformed JSON ends the read here, and a url read before the failure is kept.
            e.printStackTrace();
        }
    }

    public String getSerApkUrl() {
        return serApkUrl;
    }
}
