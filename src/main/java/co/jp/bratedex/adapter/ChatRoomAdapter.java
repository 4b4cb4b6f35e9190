/*
 * Shows chat dialogs as rows with the last message and its time, and fills each row's name, age,
 * location and photo from a per-row server request for the dialog's other user. getView binds the
 * local dialog data first. It then registers a response listener on the shared HttpRequestHelper
 * and calls getUserMainInfo with the target user's id. The Holder records which dialog the row
 * currently shows, and the callback compares against it before touching any view.
 */
package co.jp.bratedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.main.message.MyQBChatDialog;
import co.jp.bratedex.common.CircleImageView;
import co.jp.bratedex.common.Constant;
import co.jp.bratedex.common.Util;
import co.jp.bratedex.network.HttpRequestHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomAdapter  extends ArrayAdapter<MyQBChatDialog> {

    private Context mContext;
    private LayoutInflater mInflater;

    public ChatRoomAdapter(Context context, ArrayList<MyQBChatDialog> arr) {
        super(context, R.layout.item_chat_room, arr);
        mContext = context;
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        final Holder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_chat_room, parent, false);
            holder = new Holder();
            holder.tvNickAgeLocation = (TextView)view.findViewById(R.id.tv_nick_age_location);
            holder.tvLastDate = (TextView)view.findViewById(R.id.tv_last_date);
            holder.tvLastMessage = (TextView)view.findViewById(R.id.tv_last_message);

            holder.ivProfile = (CircleImageView)view.findViewById(R.id.iv_profile);
            holder.ivProfile1 = (ImageView) view.findViewById(R.id.iv_profile1);

            view.setTag(holder);
        }else{
            holder = (Holder)view.getTag();
        }
        final MyQBChatDialog info = getItem(position);
        // Stored on the holder so a response arriving after the row was recycled for another
        // dialog can detect the mismatch and be dropped.
        holder.info = info;

        // With no last message the row shows fixed placeholder text and hides the date with
        // INVISIBLE, which keeps its space in the layout. Otherwise both are filled, with the send
        // time scaled by 1000 as seconds and formatted as yyyy-MM-dd HH:mm:ss.
        if (info.mDlg.getLastMessage() == null) {
            holder.tvLastMessage.setText("メッセージを送信してみましょう。");
            holder.tvLastDate.setVisibility(View.INVISIBLE);
        } else {
            holder.tvLastDate.setVisibility(View.VISIBLE);
            holder.tvLastMessage.setText(info.mDlg.getLastMessage());
            holder.tvLastDate.setText(Util.convertDateStr(info.mDlg.getLastMessageDateSent() * 1000, "yyyy-MM-dd HH:mm:ss"));
        }

        // A request is issued on every getView call, including for recycled rows. Its callback
        // writes into the captured holder only while the row still shows the same dialog.
        HttpRequestHelper http = HttpRequestHelper.getInstance();
        http.init(mContext, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject json) throws JSONException {
                try {
                    // Reference comparison: the row must still be bound to the very same dialog
                    // object this request was made for.
                    if (holder.info != info) return;
                    int code = json.getInt("retcode");
                    String msg = json.getString("retmsg");
                    // A retcode of 0 carries the user record under retdata.user; any other code
                    // shows the server's retmsg as a short toast.
                    if(code == 0){
                        JSONObject data = json.getJSONObject("retdata");

                        JSONObject userdata = data.getJSONObject("user");
                        int age = userdata.getInt("f_age");
                        String location = userdata.getString("f_location");
                        String photo = userdata.getString("f_photo");
                        int photo_status = userdata.getInt("f_photo_status");
                        // An f_photo_status of 1 loads the photo into the circular view and hides
                        // the alternate image; any other value shows the alternate image instead.
                        if (photo_status == 1) {
                            ImageLoader.getInstance().displayImage(Constant.SERVER_URL + photo, holder.ivProfile, Constant.display_option);
                            holder.ivProfile.setVisibility(View.VISIBLE);
                            holder.ivProfile1.setVisibility(View.GONE);
                        } else {
                            holder.ivProfile.setVisibility(View.GONE);
                            holder.ivProfile1.setVisibility(View.VISIBLE);
                        }
                        // The name comes from the local dialog, while age and location come from
                        // the response, joined by spaces with the 歳 suffix after the age, e.g. age
                        // 25 reads as "25歳".
                        holder.tvNickAgeLocation.setText(info.targetUserInfo().name + " " + age + "歳 " + location);

                    }else{
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject json) {

            }

            @Override
            public boolean onError(int code) {
                return true;
            }
        });

        // The listener is passed to init before this call issues the request for the dialog's
        // other user.
        http.getUserMainInfo(info.targetUserInfo().userId);

        return view;
    }

    private class Holder {
        TextView tvLastMessage;
        TextView tvLastDate;
        TextView tvNickAgeLocation;

        CircleImageView ivProfile;
        ImageView ivProfile1;

        MyQBChatDialog info;
    }
}
