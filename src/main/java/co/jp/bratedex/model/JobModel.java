/*
 * Maps one job option from JSON into an id and a display name. Missing keys fall back to 0 and an
 * empty string.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class JobModel implements Serializable {

    public int f_job_id = 0;                  //職業ID
    public String f_job_name = "";                  //職業名

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static JobModel decodeFromJSON(JSONObject obj) {
        JobModel f = new JobModel();
        f.f_job_id = obj.optInt("f_job_id", 0);
        f.f_job_name = obj.optString("f_job_name", "");
        return f;
    }
}
