package com.drarebex.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_InfoDAO;
import com.drarebex.health.entity.UserInfo;
import com.util.ActionBar.zdyActionBar;
import com.util.Page.PageViews;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opened by DeviceSucActivity for device types 2, 3 and 8. Lists the users with their user number
 * on the scale; tapping one opens SetUidDetailActivity for it. Next goes on to TabActivity the way
 * DeviceSucActivity does for the other types.
 */
public class SetUidActivity extends BaseActivity {

    private static final int REQUEST_UID = 1;
    private static final List<String> UIDS = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12");

    private User_InfoDAO userInfoDAO = DAOFactory.getUserInfoDAOInstance();
    private List<UserInfo> userList;
    private ArrayAdapter<String> adapter;
    private zdyActionBar zdyActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_uid);
        zdyActionBar = (zdyActionBar) findViewById(R.id.actionbar);
        zdyActionBar.setBackgroundResource(R.color.menuColor);
        zdyActionBar.setTitle(R.string.set_uid_title);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView uidList = (ListView) findViewById(R.id.uidList);
        uidList.setAdapter(adapter);
        uidList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfo user = userList.get(position);
                Intent intent = new Intent(SetUidActivity.this, SetUidDetailActivity.class);
                intent.putExtra("userInfo", (Serializable) user);
                intent.putExtra("int", usedUids(user));
                startActivityForResult(intent, REQUEST_UID);
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageViews.getInstance().exit("DeviceScanActivity");
                Intent intent = new Intent();
                intent.setClass(SetUidActivity.this, TabActivity.class);
                startActivity(intent);
                finish();
            }
        });
        showUsers();
    }

    private void showUsers() {
        userList = userInfoDAO.queryAll(this);
        adapter.clear();
        for (UserInfo user : userList) {
            String uid = user.getU_id();
            adapter.add(user.getName() + "    " + (uid == null || uid.equals("null") ? "- -" : uid));
        }
    }

    /**
     * The ids SetUidDetailActivity leaves out of its wheel, in the form its setData expects: the
     * user's own u_id first, then each other number from 1 to 12 already held by another user,
     * once.
     */
    private String[] usedUids(UserInfo user) {
        String own = user.getU_id() + "";
        List<String> used = new ArrayList<String>();
        used.add(own);
        for (UserInfo other : userList) {
            String uid = other.getU_id() + "";
            if (other.getId() != user.getId() && UIDS.contains(uid) && !used.contains(uid)) {
                used.add(uid);
            }
        }
        return used.toArray(new String[used.size()]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UID && resultCode == RESULT_OK && data != null
                && "ok".equals(data.getStringExtra("result"))) {
            showUsers();
            // SetUidDetailActivity saved the number through the DAO; the current user object is
            // reloaded so the number sent to the scale is the new one.
            if (MyApp.mUser != null) {
                for (UserInfo user : userList) {
                    if (user.getId() == MyApp.mUser.getId()) {
                        MyApp.setmUser(user);
                    }
                }
            }
        }
    }
}
