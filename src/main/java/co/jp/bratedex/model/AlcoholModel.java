/*
 * Maps one alcohol option from JSON into an id and name pair. decodeFromJSON reads the keys
 * f_alcohol_id and f_alcohol_name and falls back to 0 and an empty string when they are absent.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class AlcoholModel implements Serializable {

    public int f_alcohol_id = 0;                  //お酒ID
    public String f_alcohol_name = "";                  //お酒名

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static AlcoholModel decodeFromJSON(JSONObject obj) {
        AlcoholModel f = new AlcoholModel();
        f.f_alcohol_id = obj.optInt("f_alcohol_id", 0);
        f.f_alcohol_name = obj.optString("f_alcohol_name", "");
        return f;
    }
}
