/*
 * Maps one dating-cost option from JSON into an id and a display name. decodeFromJSON reads
 * f_dating_cost_id and f_dating_cost_name, and falls back to 0 and an empty string when they are
 * missing.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class DatingCostModel implements Serializable {

    public int f_dating_cost_id = 0;                  //デート費用ID
    public String f_dating_cost_name = "";                  //デート費用名

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static DatingCostModel decodeFromJSON(JSONObject obj) {
        DatingCostModel f = new DatingCostModel();
        f.f_dating_cost_id = obj.optInt("f_dating_cost_id", 0);
        f.f_dating_cost_name = obj.optString("f_dating_cost_name", "");
        return f;
    }
}
