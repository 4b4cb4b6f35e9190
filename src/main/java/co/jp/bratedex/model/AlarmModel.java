/*
 * Holds one member's push and mail notification settings as public fields, and decodeFromJSON
 * builds an instance from a JSON object. Each field is read from the JSON key of the same name, so
 * renaming a field or key on only one side silently leaves that field at its default. All fields
 * are ints or strings, which lets the whole object travel through Java serialization.
 */
package co.jp.bratedex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class AlarmModel implements Serializable {

    public int f_id = 0;                        //アラームID
    public int f_member_id = 0;                 //メンバーID
    public int f_push_like = 0;                 //いいね通知
    public int f_push_match = 0;                //足あと通知
    public int f_push_message = 0;              //チャット通知
    public int f_push_facebook = 0;             //ランダムデート通知
    public int f_push_other = 0;                //その他通知
    public int f_push = 0;                      //プッシュフラグ
    public String f_push_time_1 = "";           //タイムアラームの開始時間
    public String f_push_time_2 = "";           //タイムアラームの終了時間
    public int f_pick = 0;                      //ピックアップ通知
    public String f_pick_time = "";             //ピックアップ通知時間
    public int f_mail_like = 0;                 //いいね受信メール
    public int f_mail_match = 0;                //足あと受信メール
    public int f_mail_message = 0;              //チャット受信メール
    public int f_mail_facebook = 0;             //ランダムデート受信メール
    public int f_mail_other = 0;                //その他受信メール
    public int f_day_like_count = 0;            //いいね受信時、1日の上限通知回数
    public int f_foot_trace = 0;                //足あと表示/非表示（互いが設定したモノのみ非表示）

    /**
     * JSONをモデルへ変換
     * @param obj JSONオブジェクト
     * @return Bean
     */
    public static AlarmModel decodeFromJSON(JSONObject obj) {
        // Starts from a fresh instance, so any key the JSON lacks keeps its initializer value of 0
        // or an empty string. obj must not be null, or the first optInt call throws
        // NullPointerException.
        AlarmModel f = new AlarmModel();
        f.f_id = obj.optInt("f_id", 0);
        f.f_member_id = obj.optInt("f_member_id", 0);
        f.f_push_like = obj.optInt("f_push_like", 0);
        f.f_push_match = obj.optInt("f_push_match", 0);
        f.f_push_message = obj.optInt("f_push_message", 0);
        f.f_push_facebook = obj.optInt("f_push_facebook", 0);
        f.f_push_other = obj.optInt("f_push_other", 0);
        f.f_push = obj.optInt("f_push", 0);
        // The start and end times are kept as the raw strings received, with no format check here.
        // An absent key gives an empty string rather than a time, so callers must handle that
        // case.
        f.f_push_time_1 = obj.optString("f_push_time_1", "");
        f.f_push_time_2 = obj.optString("f_push_time_2", "");
        f.f_pick = obj.optInt("f_pick", 0);
        f.f_pick_time = obj.optString("f_pick_time", "");
        f.f_mail_like = obj.optInt("f_mail_like", 0);
        f.f_mail_match = obj.optInt("f_mail_match", 0);
        f.f_mail_message = obj.optInt("f_mail_message", 0);
        f.f_mail_facebook = obj.optInt("f_mail_facebook", 0);
        f.f_mail_other = obj.optInt("f_mail_other", 0);
        f.f_day_like_count = obj.optInt("f_day_like_count", 0);
        f.f_foot_trace = obj.optInt("f_foot_trace", 0);
        return f;
    }
}
