/*
 * Maps one option for what a member hopes for before meeting, from JSON into an id and a display
 * name. Absent keys decode as 0 and an empty string, the same values as a fresh instance.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MeetingHopeModel implements Serializable {

    public int f_meeting_hope_id = 0;                  //出会うまでの希望ID
    public String f_meeting_hope_name = "";                  //出会うまでの希望名

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static MeetingHopeModel decodeFromJSON(JSONObject obj) {
        MeetingHopeModel f = new MeetingHopeModel();
        f.f_meeting_hope_id = obj.optInt("f_meeting_hope_id", 0);
        f.f_meeting_hope_name = obj.optString("f_meeting_hope_name", "");
        return f;
    }
}
