/*
 * Maps one body type option from JSON into an id and a display name. Missing keys fall back to 0
 * and an empty string, so partial JSON still gives a usable object.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class BodyModel implements Serializable {

    public int f_body_id = 0;                  //体型ID
    public String f_body_name = "";                  //体型名

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static BodyModel decodeFromJSON(JSONObject obj) {
        BodyModel f = new BodyModel();
        f.f_body_id = obj.optInt("f_body_id", 0);
        f.f_body_name = obj.optString("f_body_name", "");
        return f;
    }
}
