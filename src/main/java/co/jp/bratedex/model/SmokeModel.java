/*
 * Maps one smoking option from JSON into an id and a display name. Missing keys fall back to 0 and
 * an empty string.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class SmokeModel implements Serializable {

    public int f_smoke_id = 0;                  //タバコID
    public String f_smoke_name = "";                  //タバコ名

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static SmokeModel decodeFromJSON(JSONObject obj) {
        SmokeModel f = new SmokeModel();
        f.f_smoke_id = obj.optInt("f_smoke_id", 0);
        f.f_smoke_name = obj.optString("f_smoke_name", "");
        return f;
    }
}
