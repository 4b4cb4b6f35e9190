/*
 * Maps one community banner from JSON: an id, an image URL, a link URL and a registration time.
 * The time stays the raw string the JSON holds. Missing keys leave 0 or an empty string, so
 * callers must handle an empty f_url or f_photo.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CommunityBannerModel implements Serializable {

    public int f_community_banner_id = 0;                //バナーID
    public String f_photo = "";                    //写真URL
    public String f_url = "";                   //URL
    public String f_regdate = "";               //登録日時

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static CommunityBannerModel decodeFromJSON(JSONObject obj) {
        CommunityBannerModel f = new CommunityBannerModel();
        f.f_community_banner_id = obj.optInt("f_community_banner_id", 0);
        f.f_photo = obj.optString("f_photo", "");
        f.f_url = obj.optString("f_url", "");
        f.f_regdate = obj.optString("f_regdate", "");
        return f;
    }
}
