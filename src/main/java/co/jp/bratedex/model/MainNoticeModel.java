/*
 * Maps one notice from JSON with its id, title, body text and registration date. Every text field
 * is copied as a string with an empty-string fallback, so a notice missing its title or body still
 * decodes, and callers must check for empty text.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MainNoticeModel implements Serializable {

    public int f_notice_id = 0;                 //お知らせID
    public String f_title = "";                 //お知らせタイトル
    public String f_contents = "";              //お知らせ内容
    public String f_regdate = "";               //登録日

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static MainNoticeModel decodeFromJSON(JSONObject obj) {
        MainNoticeModel f = new MainNoticeModel();
        f.f_notice_id = obj.optInt("f_notice_id", 0);
        f.f_title = obj.optString("f_title", "");
        f.f_contents = obj.optString("f_contents", "");
        f.f_regdate = obj.optString("f_regdate", "");
        return f;
    }
}
