/*
 * Maps one marriage-history option from JSON into an id and a display name. decodeFromJSON
 * defaults to 0 and an empty string when f_marriage_id or f_marriage_name is missing.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MarriageModel implements Serializable {

    public int f_marriage_id = 0;                  //結婚歴ID
    public String f_marriage_name = "";                  //結婚歴名

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static MarriageModel decodeFromJSON(JSONObject obj) {
        MarriageModel f = new MarriageModel();
        f.f_marriage_id = obj.optInt("f_marriage_id", 0);
        f.f_marriage_name = obj.optString("f_marriage_name", "");
        return f;
    }
}
