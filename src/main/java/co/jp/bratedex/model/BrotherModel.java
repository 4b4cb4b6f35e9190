/*
 * Maps one sibling option from JSON into an id and a display name. decodeFromJSON reads
 * f_brother_id and f_brother_name, and uses 0 or an empty string when either key is absent.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class BrotherModel implements Serializable {

    public int f_brother_id = 0;                  //兄弟ID
    public String f_brother_name = "";                  //兄弟名

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static BrotherModel decodeFromJSON(JSONObject obj) {
        BrotherModel f = new BrotherModel();
        f.f_brother_id = obj.optInt("f_brother_id", 0);
        f.f_brother_name = obj.optString("f_brother_name", "");
        return f;
    }
}
