// Stand-in for the Umeng push SDK (not served by any registry): a push message. None are ever delivered.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public int builder_id;
    public String title;
    public String text;
    public String img;

    private final JSONObject raw = new JSONObject();

    public JSONObject getRaw() {
        return raw;
    }
}
