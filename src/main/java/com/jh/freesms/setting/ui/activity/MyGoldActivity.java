/*
 * Shows the user's gold balance, the gold-to-SMS rate and the invitation reward, and offers buying
 * gold and inviting contacts. Every onResume runs a BaseTask. Its prepareTask shows values cached
 * in BackupConfig, and its doTask posts the user id to the gold service. success parses the reply
 * with analyzeData, shows the values and writes them back to the cache. fail shows a toast and
 * falls back to the cached values. Buying needs a network and a login; a login started from here
 * resumes the purchase through onActivityResult.
 */
package com.jh.freesms.setting.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToast;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.exception.JHException;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.bean.GoldQueryConfigBean;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.SmsSucessListener;
import com.jh.freesms.contact.ui.activity.SelectContactActivity;
import com.jh.freesms.message.utils.MsgSmsThreadPool;
import com.jh.freesms.setting.model.backup.BackupConfig;
import com.jh.net.NetStatus;
import com.jh.util.GsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的金币界面
 * 
 */
public class MyGoldActivity extends BaseCollectActivity {

    private TextView myGoldCount;

    private TextView goldEquaMsg;

    private TextView inviteUserGoldCount;

    /**
     * Cache of the last fetched count, rate and invite reward. The failure marker string compared
     * below means no cached value is available.
     */
    private BackupConfig backupConfig;

    /**
     * Holds the most recent parsed reply; it is set to null when the reply cannot be parsed.
     */
    private GoldQueryConfigBean goldQueryConfigBean;

    /**
     * Endpoint that doTask posts the JSON user id to; the reply is parsed by analyzeData.
     */
    private final static String GOLD_SERVER_URL = "http://contact.example/GoldQueryBP.svc/GetConfig";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_gold);
        backupConfig = new BackupConfig();

        Button back = (Button) findViewById(R.id.mygold_back);
        back.setOnClickListener(onClickListener);

        Button buy = (Button) findViewById(R.id.buy);
        buy.setOnClickListener(onClickListener);

        LinearLayout inviteUser = (LinearLayout) findViewById(R.id.inviteUser);
        inviteUser.setOnClickListener(onClickListener);

        myGoldCount = (TextView) findViewById(R.id.gold_count);
        goldEquaMsg = (TextView) findViewById(R.id.gold_equal_msg);
        inviteUserGoldCount = (TextView) findViewById(R.id.invite_user_gold_count);
    }

    @Override
    protected void onResume() {
        // Queried on every resume, so the balance refreshes after returning from BuyGoldActivity,
        // login or the invite screen.
        queryGold();
        super.onResume();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.mygold_back:
                finish();
                break;
            case R.id.buy:
                // The network is checked before login; a signed-out user goes to login with code
                // 100, which onActivityResult turns into the purchase screen.
                if (NetStatus.hasNet(MyGoldActivity.this)) {
                    if (ILoginService.getIntance().isUserLogin()) {
                        startActivity(new Intent(MyGoldActivity.this, BuyGoldActivity.class));
                    } else {
                        Intent intent = new Intent(MyGoldActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 100);
                    }
                } else {
                    BaseToast.getInstance(MyGoldActivity.this, getString(R.string.no_net)).show();
                }
                break;
            case R.id.inviteUser:
                // Unlike the buy button, this path checks neither login nor network before opening
                // contact selection.
                startSelectContact();
                break;
            default:

                break;
            }
        }
    };

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login (result 2000) launched from the buy button (request 100)
        // continues to BuyGoldActivity; other results are ignored.
        if (requestCode == 100 && resultCode == 2000) {
            Intent intent = new Intent(MyGoldActivity.this, BuyGoldActivity.class);
            startActivity(intent);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 查询金币服务
    public void queryGold() {
        BaseTask queryGoldTask = new BaseTask() {
            private String result;

            // 准备执行服务
            public void prepareTask(Void... params) {
                super.prepareTask(params);
                // The invite reward and rate labels are filled from the cache before the network
                // call. A cached marker string leaves the label unchanged; the gold count label is
                // not touched here.
                backupConfig.getRelativeCount();
                String inviteUserCount = backupConfig.getRelativePopleCont();
                if (!"获取失败".equals(inviteUserCount)) {
                    inviteUserGoldCount.setText("+" + inviteUserCount);
                }
                String goldCount = backupConfig.getRelativeMenoy();
                if (!"获取失败".equals(goldCount)) {
                    goldEquaMsg.setText(goldCount + getString(R.string.mygold_gold_equal_smg));
                }
            };

            public void setCancle(boolean cancle) {
                super.setCancle(false);
            };

            @Override
            public void doTask() throws JHException {
                // The body is built by string concatenation, giving {"userId":X}, where X is the
                // user id as formatted by GsonUtil.format.
                String parm = "{\"userId\":" + GsonUtil.format(ContextDTO.getUserId()) + "}";
                try {
                    result = ContextDTO.getWebClient().request(GOLD_SERVER_URL, parm);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any request error is rethrown as JHException, the only exception doTask
                    // declares.
                    throw new JHException();
                }
            }

            @Override
            public void fail(String errorCode) {
                super.fail(errorCode);
                BaseToast.getInstance(MyGoldActivity.this, getString(R.string.mygold_load_gold_fail)).show();
                // Falls back to cached values. A failure marker is shown as is, while real values
                // get the "+" prefix or the rate suffix, as in success.
                String count = backupConfig.getRelativeCount();
                myGoldCount.setText(count);
                String inviteUserCount = backupConfig.getRelativePopleCont();
                if ("获取失败".equals(inviteUserCount)) {
                    inviteUserGoldCount.setText(inviteUserCount);
                } else {
                    inviteUserGoldCount.setText("+" + inviteUserCount);
                }
                String goldCount = backupConfig.getRelativeMenoy();
                if ("获取失败".equals(goldCount)) {
                    goldEquaMsg.setText(goldCount);
                } else {
                    goldEquaMsg.setText(goldCount + getString(R.string.mygold_gold_equal_smg));
                }
            }

            @Override
            public void success() {
                super.success();
                // A null or empty reply changes nothing, so the labels keep the values set in
                // prepareTask. An unparsable reply is routed to fail(null), which shows the cached
                // values instead.
                if (result != null && result.length() > 0) {
                    goldQueryConfigBean = analyzeData(result);
                    if (goldQueryConfigBean == null) {
                        fail(null);
                        return;
                    }
                    // 获取我的金币数
                    String count = String.valueOf(goldQueryConfigBean.getGoldBalance());
                    myGoldCount.setText(count);
                    // 获取比例数
                    String rate = String.valueOf(goldQueryConfigBean.getGoldToSM());
                    goldEquaMsg.setText(rate + getString(R.string.mygold_gold_equal_smg));
                    // 获取邀请奖励金币数
                    int inviteUserCount = goldQueryConfigBean.getInvitationReward();
                    // Stored so the next prepareTask, or a later failed query, can show these
                    // values without the network.
                    backupConfig.setRelativeCount(count);
                    backupConfig.setRelativeMenoy(rate);
                    backupConfig.setRelativePopleCont(String.valueOf(inviteUserCount));
                    inviteUserGoldCount.setText("+" + inviteUserCount);

                }
            }
        };
        excuteTask(queryGoldTask);
    }

    /**
     * Reads five integer keys. For example,
     * {"DownloadAppReward":1,"FeedbackReward":2,"GoldBalance":50,"GoldToSM":10,"InvitationReward":5}
     * shows a balance of 50, the rate label "10" plus the suffix, and "+5". Any missing or
     * non-integer key throws JSONException, and the method returns null.
     */
    protected GoldQueryConfigBean analyzeData(String result) {
        GoldQueryConfigBean goldQueryconfigBean = new GoldQueryConfigBean();
        try {
            JSONObject json = new JSONObject(result);
            goldQueryconfigBean.setDownloadAppReward(json.getInt("DownloadAppReward"));
            goldQueryconfigBean.setFeedbackReward(json.getInt("FeedbackReward"));
            goldQueryconfigBean.setGoldBalance(json.getInt("GoldBalance"));
            goldQueryconfigBean.setGoldToSM(json.getInt("GoldToSM"));
            goldQueryconfigBean.setInvitationReward(json.getInt("InvitationReward"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return goldQueryconfigBean;
    }

    /** 跳转邀请好友界面 */
    private void startSelectContact() {
        String smsContent = getResources().getString(R.string.record_contact_info);
        FreeSMSApplication.setNeedForwardContent(smsContent);
        Intent intent = new Intent(this, SelectContactActivity.class);
        intent.putExtra("mygold", true);
        startActivity(intent);
        // The listener is installed app-wide after the contact screen is started; onDestroy clears
        // it so it does not outlive this activity.
        RelationRecordSmsuccessListener smsSeccuessListener = new RelationRecordSmsuccessListener();
        FreeSMSApplication.setSmsSuccessListener(smsSeccuessListener);
    }

    @Override
    protected void onDestroy() {
        // Clears any listener still waiting, so a later successful send does not call back into
        // this destroyed activity.
        FreeSMSApplication.setSmsSuccessListener(null);
        super.onDestroy();
    }

    private class RelationRecordSmsuccessListener implements SmsSucessListener {

        /**
         * Clears itself first, so only the first successful send records addresses. The recording
         * then runs on MsgSmsThreadPool.
         */
        public void smsSendSuccess(List<String> address) {
            FreeSMSApplication.setSmsSuccessListener(null);
            Runnable runnable = new Runnable() {
                public void run() {
                    ContactBook.getInstance().recodeUserLocationInfo(address);
                }
            };
            MsgSmsThreadPool.getGetMsgThreadPool().execute(runnable);
        }

    }
}
