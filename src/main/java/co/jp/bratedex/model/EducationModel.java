/*
 * Maps one education option from JSON into an id and a display name. Absent keys give 0 and an
 * empty string, so decoding never fails on a partial object.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class EducationModel implements Serializable {

    public int f_education_id = 0;                  //学歴ID
    public String f_education_name = "";                  //学歴名

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static EducationModel decodeFromJSON(JSONObject obj) {
        EducationModel f = new EducationModel();
        f.f_education_id = obj.optInt("f_education_id", 0);
        f.f_education_name = obj.optString("f_education_name", "");
        return f;
    }
}
