/*
 * Maps one preference about wanting children from JSON into an id and a display name.
 * decodeFromJSON reads f_child_want_id and f_child_want_name, and defaults to 0 and an empty
 * string when they are missing.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ChildWantModel implements Serializable {

    public int f_child_want_id = 0;                  //子供の希望ID
    public String f_child_want_name = "";                  //子供の希望名

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static ChildWantModel decodeFromJSON(JSONObject obj) {
        ChildWantModel f = new ChildWantModel();
        f.f_child_want_id = obj.optInt("f_child_want_id", 0);
        f.f_child_want_name = obj.optString("f_child_want_name", "");
        return f;
    }
}
