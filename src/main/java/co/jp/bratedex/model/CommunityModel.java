/*
 * Maps one community from JSON: its id, photo URL, name, category id, member and view counts, and
 * registration time. The category id uses the same key name, f_community_category_id, as the
 * category models. Every field falls back to 0 or an empty string when its key is absent.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CommunityModel implements Serializable {

    public int f_community_id = 0;                //コミュニティID
    public String f_photo = "";                    //写真URL
    public String f_community_name = "";                   //コミュニティ名
    public int f_community_category_id = 0;               //カテゴリID
    public int f_mem_cnt = 0;                //メンバー数
    public int f_view_cnt = 0;                //閲覧数
    public String f_regdate = "";               //登録日時

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static CommunityModel decodeFromJSON(JSONObject obj) {
        CommunityModel f = new CommunityModel();
        f.f_community_id = obj.optInt("f_community_id", 0);
        f.f_photo = obj.optString("f_photo", "");
        f.f_community_name = obj.optString("f_community_name", "");
        f.f_community_category_id = obj.optInt("f_community_category_id", 0);
        // Both counts are taken as sent. A missing or non-numeric value becomes 0 instead of
        // raising an error.
        f.f_mem_cnt = obj.optInt("f_mem_cnt", 0);
        f.f_view_cnt = obj.optInt("f_view_cnt", 0);
        f.f_regdate = obj.optString("f_regdate", "");
        return f;
    }
}
