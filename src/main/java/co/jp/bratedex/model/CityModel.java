/*
 * Maps one region entry from JSON into an id and a name, and adds a check-mark flag.
 * decodeFromJSON never reads or sets _selected, so every decoded instance starts unselected.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CityModel implements Serializable {

    public int f_city_id = 0;                  //都道府県ID
    public String f_city_name = "";              //都道府県名
    public boolean _selected = false;           //チェックマーク

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static CityModel decodeFromJSON(JSONObject obj) {
        CityModel f = new CityModel();
        f.f_city_id = obj.optInt("f_city_id", 0);
        f.f_city_name = obj.optString("f_city_name", "");
        return f;
    }
}
