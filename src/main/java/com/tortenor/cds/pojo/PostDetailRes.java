/*
 * Serializable holder for the single device id that MainModule.postDetail sends as its form field.
 */
package com.tortenor.cds.pojo;

import java.io.Serializable;

public class PostDetailRes implements Serializable {
    private String android_id;

    public String getAndroid_id() {
        return android_id;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }
}
