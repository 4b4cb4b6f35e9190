/*
 * Holds one member photo. It can be built from JSON by decodeFromJSON or directly from values by
 * init. decodeFromJSON fills the id, URL, status, member id and date but leaves _selected false.
 * init sets _selected but not the date.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class PhotoModel implements Serializable {

    public int f_photo_id = 0;                  //写真ID
    public String f_photo = "";                 //写真URL
    public int f_photo_status = 0;              //写メステータス
    public int f_member_id = 0;                 //メンバーID
    public String f_regdate = "";               //登録日時
    public boolean _selected = false;

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static PhotoModel decodeFromJSON(JSONObject obj) {
        PhotoModel f = new PhotoModel();
        f.f_photo_id = obj.optInt("f_photo_id", 0);
        f.f_photo = obj.optString("f_photo", "");
        f.f_photo_status = obj.optInt("f_photo_status", 0);
        f.f_member_id = obj.optInt("f_member_id", 0);
        f.f_regdate = obj.optString("f_regdate", "");
        return f;
    }

    /**
     * Builds a photo from values already in hand, without JSON. f_regdate is not a parameter, so
     * it stays an empty string. For example, init(5, url, 1, 9, true) gives a selected photo with
     * no registration date.
     */
    public static PhotoModel init(int f_photo_id,String f_photo,int f_photo_status,int f_member_id,boolean selected){
        PhotoModel f = new PhotoModel();
        f.f_photo_id = f_photo_id;
        f.f_photo = f_photo;
        f.f_photo_status = f_photo_status;
        f.f_member_id = f_member_id;
        f._selected = selected;
        return f;
    }
}
