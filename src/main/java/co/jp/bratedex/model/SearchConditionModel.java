/*
 * Maps one labelled search condition from JSON: a title, two condition strings, a type code and a
 * free-search flag. The condition strings are kept as text exactly as received. This class neither
 * parses nor combines them, and absent keys give empty strings.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class SearchConditionModel implements Serializable {

    public String f_search_title = "";          //ラベルタイトル
    public String f_search_condition1 = "";     //検索条件1
    public String f_search_condition2 = "";     //検索条件2
    public int f_search_type = 0;               //検索タイプ
    public boolean f_search_free = false;       //検索フリーフラグ

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static SearchConditionModel decodeFromJSON(JSONObject obj) {
        SearchConditionModel f = new SearchConditionModel();
        f.f_search_title = obj.optString("f_search_title", "");
        f.f_search_condition1 = obj.optString("f_search_condition1", "");
        f.f_search_condition2 = obj.optString("f_search_condition2", "");
        f.f_search_type = obj.optInt("f_search_type", 0);
        // This flag is read with optBoolean, unlike the int flags in the other models here, and a
        // missing key gives false.
        f.f_search_free = obj.optBoolean("f_search_free",false);
        return f;
    }
}
