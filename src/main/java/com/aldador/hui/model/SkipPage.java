/*
 * Parses a JSON object into a Type and Data pair, using a static Gson instance that is created on
 * first use.
 */
package com.aldador.hui.model;

import com.google.gson.Gson;
import com.aldador.hui.util.GsonHelper;

public class SkipPage {
    /**
     * SkipType
     */
    public String Type;
    public String Data;
    public static Gson Gson;

    /**
     * Builds the Gson from GsonHelper.GetBaseGson only while the static field is still null, then
     * reuses it. A caller can assign SkipPage.Gson beforehand to supply its own instance.
     */
    public static SkipPage fromJson(String json) {
        if (SkipPage.Gson == null) {
            SkipPage.Gson = GsonHelper.GetBaseGson();
        }
        return SkipPage.Gson.fromJson(json, SkipPage.class);
    }
}
