/*
 * Maps one day-off option from JSON into an id and a display name. decodeFromJSON uses 0 and an
 * empty string when f_holiday_id or f_holiday_name is missing.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class HolidayModel implements Serializable {

    public int f_holiday_id = 0;                  //休日ID
    public String f_holiday_name = "";                  //休日名

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static HolidayModel decodeFromJSON(JSONObject obj) {
        HolidayModel f = new HolidayModel();
        f.f_holiday_id = obj.optInt("f_holiday_id", 0);
        f.f_holiday_name = obj.optString("f_holiday_name", "");
        return f;
    }
}
