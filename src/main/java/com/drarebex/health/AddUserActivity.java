/*
 * Hosts a single UserFragment in a FrameLayout built in code and registers itself with PageViews
 * under "AddUserActivity". Activity results are passed straight to that fragment. The back key is
 * intercepted: if no default user id has been stored in the "sp" preferences, a quit dialog is
 * shown instead of going back.
 */
package com.drarebex.health;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drarebex.health.fragment.UserFragment;
import com.util.Page.PageViews;

public class AddUserActivity extends BaseActivity {

    private FragmentManager fragmentManager;
    private UserFragment userFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(lp);
        // The fragment transaction and findFragmentById both target R.id.content, so the container
        // needs this id before any fragment is added.
        frameLayout.setId(R.id.content);
        setContentView(frameLayout);
        PageViews.getInstance().addActivity("AddUserActivity", this);


        if (fragmentManager == null) {
            fragmentManager = getFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (userFragment == null) {
            // When the activity is recreated, a UserFragment may already be in R.id.content;
            // looking it up first means a second one is only added when none exists.
            userFragment = (UserFragment) fragmentManager.findFragmentById(R.id.content);
        }
        if (userFragment == null) {
            userFragment = new UserFragment();
            transaction.add(R.id.content, userFragment);
            transaction.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // userFragment is set in onCreate, so it is non-null by the time a result arrives.
        userFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_BACK:
                    // 返回键
                    SharedPreferences preferences = getSharedPreferences("sp",MODE_PRIVATE);
                    // -1 is the fallback when DefaultUserid has never been written, meaning no
                    // default user exists yet.
                    int userID = preferences.getInt("DefaultUserid", -1);
                    if (userID == -1) {
                        quitDialog();
                    } else {
                        this.onBackPressed();
                    }
                    // Returning true consumes the back key-down, so the base handler never sees
                    // it, whichever branch ran.
                    return true;
            }

        }

        // Other key events are passed on to the base handler.
        return super.dispatchKeyEvent(event);
    }

    /**
     * The dialog cannot be cancelled by touching outside or pressing back, so the user must
     * choose: confirm calls PageViews exit, cancel only dismisses it and stays on this screen.
     */
    private void quitDialog() {
        // 退出逻辑
        new AlertDialog.Builder(this).setTitle("")
                .setIcon(null).setCancelable(false)
                .setMessage(R.string.sure_exit).setPositiveButton(
                R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Any exception thrown by exit is swallowed, leaving the dialog closed and
                        // the app running.
                        try {
                            // 退出程序
                            PageViews.getInstance().exit();
                        } catch (Exception e) {

                        }
                    }
                }).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

}
