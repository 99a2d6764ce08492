/*
 * Screen for editing and saving a user card on the server. onCreate takes the user id and code
 * from an existing contactEntity or from intent extras, then either starts a new blank card or
 * loads one from the "mymembercard" extra and fills the name and signature boxes. The collect
 * button needs a network connection and runs saveData: the base checks pass first, then a local
 * head image is uploaded if needed, and finally a background task sends toUserInfomation() to
 * RequestService and closes the screen on the expected reply.
 */
package com.jh.freesms.contactmgn.ui.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.upload.UpLoadService;
import com.jh.common.upload.UploadListener;
import com.jh.exception.JHException;
import com.jh.freesms.activity.R;
import com.jh.freesms.bean.UserInfomation;
import com.jh.freesms.contactmgn.dao.server.RequestService;
import com.jh.freesms.contactmgn.ui.contact.BaseEditContactActivity;
import com.jh.freesms.contactmgn.ui.contact.ContactFieldSecondAreaView;
import com.jh.net.NetStatus;

import java.io.File;

public class EditCardActivity extends BaseEditContactActivity {

    private String userId;
    private EditText signationEditText;
    private String userCode;
    private RelativeLayout activityLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // contactEntity is inherited and may already be set after super.onCreate. Only when it is
        // null do the "userid" and "username" extras supply the values, and the "username" extra
        // is kept as userCode and shown in the myedtgexing view.
        if (contactEntity == null) {
            userId = getIntent().getStringExtra("userid");
            userCode = getIntent().getStringExtra("username");
        } else {
            CardEntity contact = (CardEntity) contactEntity;
            userCode = contact.getUserCode();
            userId = contact.getUserId();
        }

        activityLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.mymembereditlayout, null);
        setContentView(activityLayout);

        super.init();

        userNameEditText = (EditText) activityLayout.findViewById(R.id.myedtname);
        signationEditText = (EditText) activityLayout.findViewById(R.id.mymemberedit);
        TextView userCodeTextView = (TextView) activityLayout.findViewById(R.id.myedtgexing);
        userCodeTextView.setText(userCode);
        // A new card replaces any existing entity with one holding only the id; this branch leaves
        // the text boxes empty and sets neither the edit nor the net-card flag.
        if (getIntent().getBooleanExtra("isNewMemberCard", false)) {
            contactEntity = new CardEntity();
            contactEntity.setId(userId);

        } else {
            // readFrom gives null when the extra is absent, and the check below then returns
            // before the head image and second area view are set up.
            if (contactEntity == null) {
                UserInfomation userdata = (UserInfomation) getIntent().getSerializableExtra(
                        "mymembercard");
                contactEntity = CardEntity.readFrom(userdata);
            }

            setEdit(true);
            setNetCard(true);
            if (contactEntity == null) {
                return;
            }
            if (contactEntity.getName() != null) {
                userNameEditText.setText(contactEntity.getName());
                // Puts the cursor at the end of the loaded name.
                userNameEditText.setSelection(userNameEditText.getText().toString().length());
            }

            if (!TextUtils.isEmpty(((CardEntity) contactEntity).getSignature())) {
                signationEditText.setText(((CardEntity) contactEntity).getSignature());
            }
        }

        super.setHeadImageResouces();
        String headThumb = contactEntity.getHeadthumb();

        // The literal text "null", in any case, is treated like an empty path and gets the default
        // head image.
        if (TextUtils.isEmpty(headThumb) || "null".equalsIgnoreCase(headThumb)) {
            headImageView.setDefaultResId(R.drawable.newctimg);
        }

        secondAreaView = new ContactFieldSecondAreaView(this, activityLayout);
        super.setSecondAreaView(secondAreaView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.collect:
                // Without a network the user only sees a toast and nothing is saved.
                if (!NetStatus.hasNet(this)) {
                    BaseToast.getInstance(this, getString(R.string.no_net)).show();
                    return;
                }
                saveData();
                break;
            default:
                break;
        }
    }

    /**
     * 构造自有的信息！！！！
     */
    @Override
    protected void constractContactForSunsing() {
        // Runs the base construction first, then adds the card-only values: the trimmed signature
        // plus the userCode and userId captured in onCreate.
        super.constractContactForSunsing();
        CardEntity cardEntity = (CardEntity) contactEntity;
        cardEntity.setSignature(signationEditText.getText().toString().trim());
        cardEntity.setUserCode(userCode);
        cardEntity.setUserId(userId);
    }

    @Override
    protected boolean saveData() {
        // When the base save rejects the input, no upload or request starts.
        if (!super.saveData()) {
            return false;
        } else {

            // The signature is copied again here because the task sends
            // cardEntity.toUserInfomation(), which reads it from the entity.
            final CardEntity cardEntity = (CardEntity) contactEntity;
            cardEntity.setSignature(signationEditText.getText().toString().trim());
            final BaseActivityTask task = new BaseActivityTask(this,
                    getString(R.string.save_waiting)) {

                @Override
                public void setCancle(boolean bln) {
                    // Always passes false to the base whatever the argument is; together with the
                    // dialog ignoring outside touches, the running save cannot be cancelled that
                    // way.
                    super.setCancle(false);
                }

                // Holds the server reply set by doTask. Only the exact text "保存成功" counts as
                // success; any other reply shows the save_fail toast and keeps the screen open.
                private String result;

                @Override
                public void prepareTask(Void... params) {
                    super.prepareTask(params);
                    EditCardActivity.this.getProgressDialog().setCanceledOnTouchOutside(false);
                }

                @Override
                public void fail(String errorMessage) {
                    super.fail(errorMessage);
                    BaseToast.getInstance(EditCardActivity.this,
                            EditCardActivity.this.getString(R.string.save_fail)).show();
                }

                @Override
                public void success() {
                    super.success();
                    if (result.equals("保存成功")) {
                        BaseToast.getInstance(EditCardActivity.this,
                                EditCardActivity.this.getString(R.string.save_sucess)).show();

                        EditCardActivity.this.finish();
                    } else {
                        BaseToast.getInstance(EditCardActivity.this,
                                EditCardActivity.this.getString(R.string.save_fail)).show();
                        return;
                    }
                }

                @Override
                public void doTask() throws JHException {
                    result = RequestService.getInstance().execRequestSaveInfo(
                            cardEntity.toUserInfomation());
                }
            };

            // Picks how the head image is handled: an empty value or a URL is sent as it is; an
            // existing local file is uploaded first; a local path with no file is cleared to null
            // before saving.
            String headThumb = cardEntity.getHeadthumb();
            if (TextUtils.isEmpty(headThumb) || isUrl(headThumb)) {
                excuteTask(task);
            } else {
                File file = new File(headThumb);
                if (file.exists()) {
                    // Takes the part after the last "/", for example "/sdcard/pic/head.jpg" gives
                    // "head.jpg"; with no slash lastIndexOf gives -1, so the whole path is used.
                    String fixName = headThumb.substring(headThumb.lastIndexOf("/") + 1);
                    UpLoadService uploadService = UpLoadService.getInstance();
                    uploadService.executeUploadTask(headThumb, fixName, new UploadListener() {

                        @Override
                        public void success(String filePath, String uploadSrc) {
                            // The uploaded location replaces the local path before the save
                            // request runs.
                            cardEntity.setHeadthumb(uploadSrc);
                            excuteTask(task);
                        }

                        @Override
                        public void setUploadedSize(float upsize) {

                        }

                        @Override
                        public void setUpAllSize(float upsize) {

                        }

                        @Override
                        public void failed(String filePath, Exception e) {
                            // A failed upload still saves the card, with the head thumb left as
                            // the local path.
                            excuteTask(task);
                        }
                    });
                } else {
                    cardEntity.setHeadthumb(null);
                    excuteTask(task);
                }
            }
        }
        // Returns true once the task or upload has been started, not when the server has answered.
        return true;
    }

    private boolean isUrl(String URI) {
        URI = URI.toLowerCase();
        return URI.contains("http://") || URI.contains("https://");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
