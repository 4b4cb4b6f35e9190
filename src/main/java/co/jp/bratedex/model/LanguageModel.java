/*
 * Maps one language option from JSON into an id and a display name. decodeFromJSON reads
 * f_language_id and f_language_name, and defaults to 0 and an empty string if either is absent.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class LanguageModel implements Serializable {

    public int f_language_id = 0;                  //言語ID
    public String f_language_name = "";                  //言語名

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static LanguageModel decodeFromJSON(JSONObject obj) {
        LanguageModel f = new LanguageModel();
        f.f_language_id = obj.optInt("f_language_id", 0);
        f.f_language_name = obj.optString("f_language_name", "");
        return f;
    }
}
