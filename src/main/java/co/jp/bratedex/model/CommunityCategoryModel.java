/*
 * Maps one community category from JSON, adding a total count to the same id, name and photo keys
 * that CategoryModel reads. Field order here differs from CategoryModel, but decoding goes by key,
 * so the order does not matter.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CommunityCategoryModel implements Serializable {

    public int f_community_category_id = 0;             //カテゴリID
    public String f_photo = "";                    //写真URL
    public String f_community_category_name = "";   //カテゴリ名
    public int cnt = 0;                         //総数

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static CommunityCategoryModel decodeFromJSON(JSONObject obj) {
        CommunityCategoryModel f = new CommunityCategoryModel();
        f.f_community_category_id = obj.optInt("f_community_category_id", 0);
        f.f_photo = obj.optString("f_photo", "");
        f.f_community_category_name = obj.optString("f_community_category_name", "");
        // The count comes from the plain key cnt, not from an f_-prefixed key. A missing count
        // decodes as 0 and cannot be told apart from a real zero.
        f.cnt = obj.optInt("cnt", 0);
        return f;
    }
}
