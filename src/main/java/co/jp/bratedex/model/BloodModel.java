/*
 * Maps one blood type option from JSON into an id and a display name. A missing key leaves the id
 * at 0 or the name empty, so the object still decodes.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class BloodModel implements Serializable {

    public int f_blood_id = 0;                  //血液型ID
    public String f_blood_name = "";                  //血液型名

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static BloodModel decodeFromJSON(JSONObject obj) {
        BloodModel f = new BloodModel();
        f.f_blood_id = obj.optInt("f_blood_id", 0);
        f.f_blood_name = obj.optString("f_blood_name", "");
        return f;
    }

}
