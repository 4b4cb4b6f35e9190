/*
 * Maps one child option from JSON into an id and a display name. Absent keys decode as 0 and an
 * empty string, the same values as a freshly built instance.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ChildModel implements Serializable {

    public int f_child_id = 0;                  //子供ID
    public String f_child_name = "";                  //子供名

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static ChildModel decodeFromJSON(JSONObject obj) {
        ChildModel f = new ChildModel();
        f.f_child_id = obj.optInt("f_child_id", 0);
        f.f_child_name = obj.optString("f_child_name", "");
        return f;
    }
}
