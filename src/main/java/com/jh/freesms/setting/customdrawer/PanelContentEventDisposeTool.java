/*
 * Wires a side-drawer panel into a host activity. setFirstIntoBounce schedules the panel's
 * starting state, onClick attaches listeners to five views in the activity's layout, and onKeyDown
 * maps the back key onto the panel. Each of the four navigation entries behaves the same way when
 * the current activity is not its target: it starts the target, sends the clear broadcast,
 * finishes the current activity and resets the panel 250 ms later. When the current activity
 * already is the target, the entry either resets the panel in place, if ActivityTaskUtils reports
 * the activity on top of the task, or starts the target again. Every member is static, and the
 * private constructor blocks instantiation.
 */
package com.jh.freesms.setting.customdrawer;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.AccountSafeActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.ui.activity.ContactMainActivity;
import com.jh.freesms.contact.ui.activity.SelectContactActivity;
import com.jh.freesms.contact.utils.ActivityTaskUtils;
import com.jh.freesms.message.activity.SessionListActivity;
import com.jh.freesms.setting.ui.activity.MoreActivity;
import com.jh.freesms.setting.utils.FreesmsActivityManagerTools;

public class PanelContentEventDisposeTool {

    private PanelContentEventDisposeTool() {
    }

    /**
     * Sets a 500 ms linear animation on the panel. Then, 200 ms later, it calls setOpen(true,
     * false) when isFirst is true and setOpen(false, false) otherwise.
     */
    public static void setFirstIntoBounce(final Panel panel, boolean isBounce, boolean isFirst) {
        panel.setInterpolator(new LinearInterpolator());
        panel.setDuration(500);
        if (isFirst) {
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, such as the main thread. The same holds for every Handler
            // below.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    panel.setOpen(true, false);
                }
            }, 200);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    panel.setOpen(false, false);
                }
            }, 200);
        }
    }

    /**
     * Must be called after the activity's content view is set. Each findViewById below expects its
     * id to exist in that layout with the cast view type; a missing id gives null, and
     * setOnClickListener then throws. A null activity makes the whole method do nothing.
     */
    public static void onClick(final Activity activity, final Panel panel) {
        if (activity != null) {
            RelativeLayout mainMore = (RelativeLayout) activity.findViewById(R.id.mainMore);
            mainMore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Compares exact runtime classes, so a subclass of MoreActivity takes this
                    // navigation branch rather than the in-place branch.
                    if (activity.getClass() != MoreActivity.class) {

                        Intent intent = new Intent(activity, MoreActivity.class);
                        activity.startActivity(intent);
                        clearStatus(activity);
                        // The current activity is finished right after the target starts, so it
                        // does not stay on the back stack beneath the new screen.
                        activity.finish();

                        // The delayed reset runs only if the panel is non-null and the activity is
                        // not finishing when it fires. The other navigation entries repeat the
                        // same check.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (activity != null && !activity.isFinishing()) {
                                    if (panel != null) {
                                        panel.setOpen(false, true);
                                    }
                                }
                            }
                        }, 250);
                    } else {

                        // Already on MoreActivity: if it is on top of the task, the panel is reset
                        // with setOpen(false, true). Otherwise a new MoreActivity is started, and
                        // this one is not finished.
                        if (ActivityTaskUtils.isActivityTaskTop(activity.getClass().getName())) {
                            panel.setOpen(false, true);
                        } else {
                            Intent intent = new Intent(activity, MoreActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                }
            });

            RelativeLayout personalMass = (RelativeLayout) activity.findViewById(R.id.personalMass);
            personalMass.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unlike the other entries, the clear broadcast is sent before the class
                    // check. It therefore also fires when SelectContactActivity is already
                    // showing.
                    clearStatus(activity);

                    if (activity.getClass() != SelectContactActivity.class) {
                        Intent intent = new Intent(activity, SelectContactActivity.class);
                        activity.startActivity(intent);
                        activity.finish();

                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (activity != null && !activity.isFinishing()) {
                                    if (panel != null) {
                                        panel.setOpen(false, true);
                                    }
                                }
                            }
                        }, 250);

                    } else {
                        if (ActivityTaskUtils.isActivityTaskTop(activity.getClass().getName())) {
                            panel.setOpen(false, true);
                        } else {
                            Intent intent = new Intent(activity, SelectContactActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                }
            });

            RelativeLayout dialogueModel = (RelativeLayout) activity.findViewById(R.id.dialogueModel);
            dialogueModel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (activity.getClass() != SessionListActivity.class) {
                        Intent intent = new Intent(activity, SessionListActivity.class);
                        activity.startActivity(intent);
                        clearStatus(activity);
                        activity.finish();
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (activity != null && !activity.isFinishing()) {
                                    if (panel != null) {
                                        panel.setOpen(false, true);
                                    }
                                }
                            }
                        }, 250);
                    } else {
                        // Checks SessionListActivity by its class name. This equals
                        // activity.getClass().getName() here, because the class comparison above
                        // has already matched.
                        if (ActivityTaskUtils.isActivityTaskTop(SessionListActivity.class.getName())) {
                            panel.setOpen(false, true);
                        } else {
                            Intent intent = new Intent(activity, SessionListActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                }
            });

            RelativeLayout contactsCard = (RelativeLayout) activity.findViewById(R.id.contactsCard);
            contactsCard.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (activity.getClass() != ContactMainActivity.class) {

                        Intent intent = new Intent(activity, ContactMainActivity.class);
                        activity.startActivity(intent);
                        clearStatus(activity);
                        activity.finish();
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (activity != null && !activity.isFinishing()) {
                                    if (panel != null) {
                                        panel.setOpen(false, true);
                                    }
                                }
                            }
                        }, 250);

                        // Only the contacts entry calls regainBackMainActivity, and only on its
                        // navigation branch. The call runs right away, before the scheduled reset
                        // fires.
                        FreesmsActivityManagerTools.getInstance().regainBackMainActivity();
                    } else {

                        if (ActivityTaskUtils.isActivityTaskTop(ContactMainActivity.class.getName())) {
                            // Before resetting the panel in place, this entry also calls
                            // setCurMcontextState, which no other entry does.
                            panel.setCurMcontextState();
                            panel.setOpen(false, true);
                        } else {
                            Intent intent = new Intent(activity, ContactMainActivity.class);
                            activity.startActivity(intent);
                        }
                    }

                }
            });

            LinearLayout loginstatusLL = (LinearLayout) activity.findViewById(R.id.loginstatusLL);
            loginstatusLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A logged-in user goes to AccountSafeActivity with request code 4113, anyone
                    // else to LoginActivity with 4112. The host activity's onActivityResult
                    // receives that code. The return keeps both screens from starting on one
                    // click.
                    if (ILoginService.getIntance().isUserLogin()) {
                        Intent intent = new Intent(activity, AccountSafeActivity.class);
                        activity.startActivityForResult(intent, 4113);
                        return;
                    }
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivityForResult(intent, 4112);

                }
            });
        }
    }

    /**
     * Returns true, consuming the event, only for a back-key ACTION_DOWN; any other key or action
     * returns false so the caller can use default handling. Example: back pressed while
     * panel.isOpen() is false calls setOpen(true, true) and returns true. Back pressed while the
     * panel is null or open sends the user to the home screen instead.
     */
    public static boolean onKeyDown(Panel panel, int keyCode, KeyEvent event) {
        boolean end = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (panel == null || panel.isOpen()) {
                // The home intent is started from the application context, not an activity.
                // Android requires FLAG_ACTIVITY_NEW_TASK in that case and throws without it.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                AppSystem.getInstance().getContext().startActivity(intent);
            } else {
                panel.setOpen(true, true);
            }
        } else {
            end = false;
        }

        return end;
    }

    /**
     * Sends an implicit broadcast with a fixed action and no extras; only receivers registered for
     * that action react. Each navigation entry calls it before finishing its activity.
     */
    private static void clearStatus(Activity activity) {
        Intent intent1 = new Intent();
        intent1.setAction("com.jh.freesms.activity.collectcontactclear");
        activity.sendBroadcast(intent1);
    }

}
