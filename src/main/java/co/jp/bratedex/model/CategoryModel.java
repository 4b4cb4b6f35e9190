/*
 * Maps one community category, with its id, name and photo URL, from JSON. decodeFromJSON reads
 * each field from the key of the same name. When a key is missing, it keeps the initializer
 * default of 0 or an empty string, so an empty f_photo means no URL was sent.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CategoryModel implements Serializable {

    public int f_community_category_id = 0;             //カテゴリID
    public String f_community_category_name = "";      //カテゴリ名
    public String f_photo = "";                    //写真URL

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static CategoryModel decodeFromJSON(JSONObject obj) {
        CategoryModel f = new CategoryModel();
        f.f_community_category_id = obj.optInt("f_community_category_id", 0);
        f.f_community_category_name = obj.optString("f_community_category_name", "");
        f.f_photo = obj.optString("f_photo", "");
        return f;
    }
}
