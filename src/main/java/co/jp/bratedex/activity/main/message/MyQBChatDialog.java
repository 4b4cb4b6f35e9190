/*
 * Wraps a QuickBlox chat dialog so it can travel as a Serializable intent extra. It reads the two
 * participants from the dialog's custom data fields "userinfo1" and "userinfo2", each a JSON
 * string. targetUserInfo and currentUserInfo compare userinfo1's userId with the logged-in member
 * id to tell the other person from the current user.
 */
package co.jp.bratedex.activity.main.message;

import co.jp.bratedex.common.UserManager;

import com.quickblox.chat.model.QBChatDialog;

import java.io.Serializable;

import org.json.JSONObject;

public class MyQBChatDialog implements Serializable
{
    public QBChatDialog mDlg;

    public MyQBChatDialog(QBChatDialog dlg)
    {
        mDlg = dlg;
    }

    public QBUserInfo userInfo1()
    {
        return QBUserInfo.init((String)mDlg.getCustomData().get("userinfo1"));
    }

    public QBUserInfo userInfo2()
    {
        return QBUserInfo.init((String)mDlg.getCustomData().get("userinfo2"));
    }

    public QBUserInfo targetUserInfo()
    {
        // Any mismatch picks userinfo1, including when a parse failure leaves userId 0.
        if (userInfo1().userId == UserManager.getInstance().f_member_id) {
            return userInfo2();
        } else {
            return userInfo1();
        }
    }

    public QBUserInfo currentUserInfo()
    {
        if (userInfo1().userId == UserManager.getInstance().f_member_id) {
            return userInfo1();
        } else {
            return userInfo2();
        }
    }

    public static class QBUserInfo
    {
        public int userId = 0;
        public long qbuserId = 0;
        public String name = "";
        public int age = 0;
        public String location = "";
        public String photo = "";

        public static QBUserInfo init(String jsonStr)
        {
            QBUserInfo info = new QBUserInfo();

            // A null or malformed string leaves the defaults: ids 0 and an empty name.
            try {
                JSONObject jsObj = new JSONObject(jsonStr);

                info.userId = jsObj.optInt("userid");
                info.qbuserId = jsObj.optLong("qbuserid");
                info.name = jsObj.optString("name");
                info.age = 0;
                info.location = "";
                info.photo = "";
            } catch (Throwable t) {
            }

            return info;
        }
    }
}
