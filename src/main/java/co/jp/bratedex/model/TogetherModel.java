/*
 * Maps one living-with option from JSON into an id and a display name. decodeFromJSON falls back
 * to 0 and an empty string, so a partial JSON object still decodes.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class TogetherModel implements Serializable {

    public int f_together_id = 0;                  //同居人ID
    public String f_together_name = "";                  //同居人名

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static TogetherModel decodeFromJSON(JSONObject obj) {
        TogetherModel f = new TogetherModel();
        f.f_together_id = obj.optInt("f_together_id", 0);
        f.f_together_name = obj.optString("f_together_name", "");
        return f;
    }
}
