/*
 * Maps one personality option from JSON into an id and a display name. decodeFromJSON reads
 * f_personality_id and f_personality_name, and falls back to 0 and an empty string when they are
 * missing.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class PersonalityModel implements Serializable {

    public int f_personality_id = 0;                  //性格ID
    public String f_personality_name = "";                  //性格名

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static PersonalityModel decodeFromJSON(JSONObject obj) {
        PersonalityModel f = new PersonalityModel();
        f.f_personality_id = obj.optInt("f_personality_id", 0);
        f.f_personality_name = obj.optString("f_personality_name", "");
        return f;
    }
}
