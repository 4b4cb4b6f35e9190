/*
 * Maps one annual-income option from JSON into an id and a display name. decodeFromJSON uses 0 and
 * an empty string when f_salary_id or f_salary_name is missing.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class SalaryModel implements Serializable {

    public int f_salary_id = 0;                  //年収ID
    public String f_salary_name = "";                  //年収名

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static SalaryModel decodeFromJSON(JSONObject obj) {
        SalaryModel f = new SalaryModel();
        f.f_salary_id = obj.optInt("f_salary_id", 0);
        f.f_salary_name = obj.optString("f_salary_name", "");
        return f;
    }
}
