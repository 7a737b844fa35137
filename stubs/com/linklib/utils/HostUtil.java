// Stand-in for the outside library com.linklib, which no registry serves: the data server's
// address is the setting data.host.
package com.linklib.utils;

public class HostUtil {
    private static final HostUtil ins = new HostUtil();

    public static HostUtil Ins() {
        return ins;
    }

    public String getCurDataHost() {
        return System.getProperty("data.host", "http://localhost:8765");
    }
}
