// Stand-in for the outside library com.linklib, which no registry serves: strings and
// serialized objects kept in the app's SharedPreferences, so they survive a restart.
package com.linklib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AppAdapter {
    private static final AppAdapter ins = new AppAdapter();
    private SharedPreferences prefs;

    public static AppAdapter getInstance() {
        return ins;
    }

    public void init(Context ctx) {
        prefs = ctx.getSharedPreferences("app_adapter", Context.MODE_PRIVATE);
    }

    public String getStr(String key) {
        return prefs.getString(key, null);
    }

    public Object getObj(String key) {
        String val = getStr(key);
        if (val == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(Base64.decode(val, Base64.DEFAULT)))) {
            return in.readObject();
        } catch (Exception e) {
            MLog.d("AppAdapter", key + ": " + e);
            return null;
        }
    }

    public void saveObj(String key, Serializable obj) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
            out.writeObject(obj);
        } catch (Exception e) {
            MLog.d("AppAdapter", key + ": " + e);
            return;
        }
        prefs.edit().putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
