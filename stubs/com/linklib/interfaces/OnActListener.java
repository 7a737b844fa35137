// Stand-in for the outside library com.linklib, which no registry serves.
package com.linklib.interfaces;

public interface OnActListener {
    void onGetDataOver();
}
