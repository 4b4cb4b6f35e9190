/*
 * Pairs an f_will_marry_id with its name, built from JSON by decodeFromJSON. A missing or
 * unconvertible id gives 0, and a missing name gives the empty string.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class WillMarryModel implements Serializable {
    public int f_will_marry_id = 0;
    public String f_will_marry_name = "";
    public static WillMarryModel decodeFromJSON(JSONObject object) {
        WillMarryModel willMarryModel = new WillMarryModel();
        willMarryModel.f_will_marry_id = object.optInt("f_will_marry_id", 0);
        willMarryModel.f_will_marry_name = object.optString("f_will_marry_name", "");
        return willMarryModel;
    }
}
