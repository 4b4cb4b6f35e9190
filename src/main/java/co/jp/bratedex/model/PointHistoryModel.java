/*
 * Maps one point transaction from JSON: the amount, the balance before it, a type code and the
 * time. The type is kept as a raw int. Absent keys decode as 0 or an empty string, so a zero
 * amount may mean either a real zero or a missing value.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class PointHistoryModel implements Serializable {

    public int f_point_amount = 0;        //ポイント
    public int f_prev_point = 0;          //以前のポイント
    public int f_type = 0;                //取引区分
    public String f_regdate = "";         //取引日時

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static PointHistoryModel decodeFromJSON(JSONObject obj) {
        PointHistoryModel f = new PointHistoryModel();
        f.f_point_amount = obj.optInt("f_point_amount", 0);
        f.f_prev_point = obj.optInt("f_prev_point", 0);
        f.f_type = obj.optInt("f_type", 0);
        f.f_regdate = obj.optString("f_regdate", "");
        return f;
    }
}
