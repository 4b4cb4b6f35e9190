/*
 * Maps one child-rearing option from JSON into an id and a display name. decodeFromJSON uses 0 and
 * an empty string as fallbacks, so a missing key never stops decoding.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ChildGrowModel implements Serializable {

    public int f_child_grow_id = 0;                  //子育てID
    public String f_child_grow_name = "";                  //子育て名

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static ChildGrowModel decodeFromJSON(JSONObject obj) {
        ChildGrowModel f = new ChildGrowModel();
        f.f_child_grow_id = obj.optInt("f_child_grow_id", 0);
        f.f_child_grow_name = obj.optString("f_child_grow_name", "");
        return f;
    }
}
