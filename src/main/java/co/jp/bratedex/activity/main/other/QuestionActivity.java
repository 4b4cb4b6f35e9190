/*
 * Collects a support inquiry and sends it as an email through an app the user picks. The category
 * comes from a list dialog over arrTypes, the message from an edit box, and the reply address from
 * the UserManager singleton. The send button checks the category, the environment radio button and
 * the message, in that order. It then builds the mail body and opens a chooser for ACTION_SENDTO.
 */
package co.jp.bratedex.activity.main.other;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.common.UserManager;

public class QuestionActivity extends BaseActivity implements View.OnClickListener{

    TextView tvType, tvEmail;
    EditText edtContent;
    RadioButton rbOS;

    /**
     * Empty until a real category is chosen; the send check relies on this.
     */
    String strType = "";
    /**
     * Index 0 is a prompt, not a category, and choosing it clears strType.
     */
    String[] arrTypes = {"選択して下さい", "お支払いについて", "不快なユーザがいる", "サイトの技術的な問題について", "利用規約・プライバシーポリシーについて", "取材依頼等", "その他", "退会"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);

        initView();
    }

    private void initView(){
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_send).setOnClickListener(this);

        tvType = (TextView)findViewById(R.id.tv_type);
        tvType.setOnClickListener(this);

        tvEmail = (TextView)findViewById(R.id.tv_email);
        edtContent = (EditText)findViewById(R.id.edt_content);
        rbOS = (RadioButton)findViewById(R.id.rb_os);

        tvEmail.setText(UserManager.getInstance().f_email);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back : {
                finish();
                break;
            }
            case R.id.tv_type : {
                showListAlert("問い合わせカテゴリ", arrTypes, new OnItemAlertClick() {
                    @Override
                    public void onClick(int position) {
                        // Picking index 0 resets strType to empty so sending is blocked again,
                        // while the label still shows the text that was picked.
                        if(position == 0)
                            strType = "";
                        else
                            strType = arrTypes[position];
                        tvType.setText(arrTypes[position]);
                    }
                });
                break;
            }
            case R.id.tv_send : {
                // The first failing check shows its toast and returns, so each tap shows at most
                // one message.
                if(strType.isEmpty()){
                    Toast.makeText(this, "問い合わせカテゴリを選択してください。", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!rbOS.isChecked()){
                    Toast.makeText(this, "不具合の起こっている環境を選択してください。", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(edtContent.getText().toString().isEmpty()){
                    Toast.makeText(this, "お問い合わせ内容を入力してください。", Toast.LENGTH_SHORT).show();
                    return;
                }
                String text="";
                // The environment line always says Android; the radio button only has to be
                // checked, and its label is not read.
                text += "問い合わせカテゴリ:" + strType
                + "\n不具合の場合、不具合の起こっている環境:Android"
                        + "\nお問い合わせ内容:" + edtContent.getText().toString()
                        + "\n連絡先メールアドレス:" + UserManager.getInstance().f_email;
                // A mailto URI with ACTION_SENDTO limits the chooser to apps that handle email.
                Intent intent = new Intent(Intent.ACTION_SENDTO)
                        .setData(Uri.fromParts("mailto", "support@inquiry.example", null))
                        .putExtra(Intent.EXTRA_SUBJECT, "お問い合わせ")
                        .putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(intent, "Send email..."));
                break;
            }
            default: break;
        }
    }
}
