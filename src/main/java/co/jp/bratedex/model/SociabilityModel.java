/*
 * Maps one sociability option from JSON into an id and a display name. decodeFromJSON reads
 * f_sociability_id and f_sociability_name, and defaults to 0 and an empty string when they are
 * absent.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class SociabilityModel implements Serializable {

    public int f_sociability_id = 0;                  //社交性ID
    public String f_sociability_name = "";                  //社交性名

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static SociabilityModel decodeFromJSON(JSONObject obj) {
        SociabilityModel f = new SociabilityModel();
        f.f_sociability_id = obj.optInt("f_sociability_id", 0);
        f.f_sociability_name = obj.optString("f_sociability_name", "");
        return f;
    }
}
