/*
 * Shows the user's chat dialogs in two tabs: dialogs with no last message and dialogs that have
 * one. When the view is built, initView wires the tab labels and the list, then getChatRoom
 * fetches every dialog, newest update first, and splits them into m_arrMatching and m_arrActing.
 * The fetch callback then clicks the first tab, which binds a new ChatRoomAdapter over that list.
 * Tapping a row first checks the UserManager verification and membership flags and may show a
 * confirm dialog instead; otherwise it opens ChatDetailActivity with the dialog from the selected
 * tab's list, so row positions must match the list the current adapter was built from.
 */
package co.jp.bratedex.activity.main.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.main.MainActivity;
import co.jp.bratedex.activity.main.message.ChatDetailActivity;
import co.jp.bratedex.activity.main.message.MyQBChatDialog;
import co.jp.bratedex.activity.main.other.MemStatusActivity;
import co.jp.bratedex.activity.main.other.MembershipUpgradeActivity;
import co.jp.bratedex.adapter.ChatRoomAdapter;
import co.jp.bratedex.common.UserManager;

import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;

import java.util.ArrayList;

public class MessageFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Host activity, cast in onCreateView; it is used for progress, dialogs and starting
     * activities, so it is null until onCreateView runs.
     */
    MainActivity m_mainAct;
    View line1, line2;
    ListView lsvList;
    TextView tvTab1, tvTab2;

    /**
     * Dialogs whose last message is null; refilled on each successful fetch and shown on the first
     * tab.
     */
    public ArrayList<MyQBChatDialog> m_arrMatching = new ArrayList<>();
    /**
     * Dialogs that have a last message, shown on the second tab.
     */
    public ArrayList<MyQBChatDialog> m_arrActing = new ArrayList<>();

    /**
     * Rebuilt on every tab click rather than updated, so it always wraps the list of the tab just
     * selected.
     */
    ChatRoomAdapter adapter;

    public MessageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message, container, false);
        m_mainAct = (MainActivity) getActivity();
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {

        tvTab1 = rootView.findViewById(R.id.tv_tab1);
        tvTab2 = rootView.findViewById(R.id.tv_tab2);
        line1 = rootView.findViewById(R.id.v_line1);
        line2 = rootView.findViewById(R.id.v_line2);

        tvTab1.setOnClickListener(this);
        tvTab2.setOnClickListener(this);

        lsvList = rootView.findViewById(R.id.lsvList);
        lsvList.setOnItemClickListener(this);

        // Fetching from initView reloads the lists each time the view is created; rows stay empty
        // until the async callback fills them.
        getChatRoom();
    }


    private void getChatRoom()
    {
        m_mainAct.showProgress(null);

        QBRequestGetBuilder chatDialogRequest  =new QBRequestGetBuilder();
        // A single request with a very large limit and zero skip asks for all dialogs in one page,
        // so no paging code follows; sorting descending on updated_at puts the most recently
        // updated dialogs first, and the split keeps that order within each list.
        chatDialogRequest.setLimit(10000);
        chatDialogRequest.setSkip(0);
        chatDialogRequest.sortDesc("updated_at");
        QBRestChatService.getChatDialogs(null, chatDialogRequest).performAsync(new QBEntityCallback<ArrayList<QBChatDialog>>() {
            @Override
            public void onSuccess(ArrayList<QBChatDialog> result, Bundle args) {
                m_mainAct.hideProgress();

                // Clearing both lists first keeps a second fetch from duplicating entries.
                m_arrMatching.clear();
                m_arrActing.clear();

                // total_entries comes from the reply Bundle; when it is zero both lists stay
                // empty, but the first tab is still selected below.
                if(args.getInt("total_entries")>0) {
                    // dialogs without any message yet are matches, the rest are active chats
                    for (int i = 0; i < result.size(); i++) {
                        // Each QBChatDialog is wrapped in MyQBChatDialog before it is stored; that
                        // wrapper is what is later put into the intent extra.
                        if(result.get(i).getLastMessage() == null)
                            m_arrMatching.add(new MyQBChatDialog(result.get(i)));
                        else
                            m_arrActing.add(new MyQBChatDialog(result.get(i)));

                    }
                }

                // The simulated click runs onClick, which rebinds the list; without it the new
                // data would not appear. It also switches the view back to the first tab, even if
                // the second was showing.
                tvTab1.performClick();
            }

            @Override
            public void onError(QBResponseException e) {
                // On failure the lists keep their previous contents and only the stack trace is
                // logged.
                m_mainAct.hideProgress();
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both cases set the tabs' selected state and underline visibility as opposite pairs;
        // onItemClick later reads the selected state to choose which list a row index refers to.
        switch (view.getId()) {

            case R.id.tv_tab1:
                tvTab1.setSelected(true);
                tvTab2.setSelected(false);

                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.INVISIBLE);

                adapter = new ChatRoomAdapter(m_mainAct, m_arrMatching);
                lsvList.setAdapter(adapter);
                break;
            case R.id.tv_tab2:
                tvTab1.setSelected(false);
                tvTab2.setSelected(true);

                line1.setVisibility(View.INVISIBLE);
                line2.setVisibility(View.VISIBLE);

                adapter = new ChatRoomAdapter(m_mainAct, m_arrActing);
                lsvList.setAdapter(adapter);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

        // The checks run in order: an unverified user (f_verification 0) is stopped first, and
        // only a verified user reaches the membership check, which blocks when f_membership is 0
        // and f_gender is 1. For example, f_verification 1, f_membership 0 and f_gender 1 shows
        // the upgrade dialog and no chat opens.
        if(UserManager.getInstance().f_verification == 0)
        {
            // The cancel listener is null, so only the submit button does anything; the return
            // below keeps the chat from opening in either case.
            m_mainAct.showConfirmDialog("", "身分証明書を提出しますか？", "キャンセル", "提出", null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(m_mainAct, MemStatusActivity.class);
                    m_mainAct.startActivity(intent);
                }
            });
            return;
        }
        else if(UserManager.getInstance().f_membership == 0 && UserManager.getInstance().f_gender == 1)
        {
            m_mainAct.showConfirmDialog("", "会員ステータスをアップグレードしますか？", "キャンセル", "アップグレードする", null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(m_mainAct, MembershipUpgradeActivity.class);
                    m_mainAct.startActivity(intent);
                }
            });
            return;
        }

        Intent intent = new Intent(m_mainAct, ChatDetailActivity.class);
        // i indexes the list bound to the selected tab; if neither tab is selected, the intent
        // carries no "dialog" extra.
        if(tvTab1.isSelected())
            intent.putExtra("dialog", m_arrMatching.get(i));
        else if(tvTab2.isSelected())
            intent.putExtra("dialog", m_arrActing.get(i));
        m_mainAct.startActivity(intent);
    }
}
