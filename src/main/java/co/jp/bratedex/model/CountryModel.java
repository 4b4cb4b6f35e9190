/*
 * Maps one country option from JSON into an id and a name, plus a selection flag. decodeFromJSON
 * leaves _selected false, so any selection state must be set after decoding.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CountryModel implements Serializable {

    public int f_country_id = 0;                  //国ID
    public String f_country_name = "";                  //国名
    public boolean _selected = false;

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static CountryModel decodeFromJSON(JSONObject obj) {
        CountryModel f = new CountryModel();
        f.f_country_id = obj.optInt("f_country_id", 0);
        f.f_country_name = obj.optString("f_country_name", "");
        return f;
    }
}
