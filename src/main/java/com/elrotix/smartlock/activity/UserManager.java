/*
 * Manages the users of one lock. The list starts from CacheManager so it appears at once, is
 * replaced by the server's reply once the service binds, and is updated locally from AddUser and
 * ModifyUser results rather than reloaded. The adapter reads the users field directly. Every path
 * that changes the list therefore changes that one object and then calls notifyDataSetChanged.
 */
package com.elrotix.smartlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.bean.BeanFatory;
import com.elrotix.smartlock.bean.DeviceUser;
import com.elrotix.smartlock.core.CacheManager;
import com.elrotix.smartlock.task.OperationSet;
import com.elrotix.smartlock.task.ResponseTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The users of the lock named by the "serial" extra. The list is kept in CacheManager under the
 * serial, shown from there at once and reloaded from the server when the service is bound.
 * AddUser adds a user, ModifyUser (a tap on a row) renames, changes the role of or deletes one;
 * their results are applied to the list.
 */
public class UserManager extends BaseActivity {
    /**
     * Request codes tell onActivityResult whether a user was added or modified.
     */
    private static final int REQUEST_CODE_ADD = 1, REQUEST_CODE_MODIFY = 2;
    private String serial;
    /**
     * Never null after onCreate; the adapter, the server reply and the result handling all work on
     * this one list.
     */
    private List<DeviceUser> users;
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public DeviceUser getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; taps look the user up by position in users.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, and only a missing one is inflated.
            if (convertView == null)
                convertView = LayoutInflater.from(UserManager.this).inflate(R.layout.list_item_device_user, parent, false);
            DeviceUser user = getItem(position);
            ((TextView) convertView.findViewById(R.id.name)).setText(user.getName());
            ((TextView) convertView.findViewById(R.id.mobile)).setText(user.getMobile());
            ((TextView) convertView.findViewById(R.id.role)).setText(user.getRole().nameResId);
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manager);
        setActionBarTitle(getString(R.string.screens_user_manager));
        serial = getIntent().getStringExtra("serial");
        // If the cache has no list for this serial, an empty one is created and stored under it,
        // so later replies and results fill an entry that is cached for this lock.
        users = CacheManager.getInstance().getDeviceUser(serial);
        if (users == null) {
            users = new ArrayList<DeviceUser>();
            CacheManager.getInstance().setDeviceUser(serial, users);
        }
        setRightBtnBg(R.drawable.press_main_add_device, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResultByAnim(new Intent(UserManager.this, AddUser.class).putExtra("serial", serial), REQUEST_CODE_ADD);
            }
        });
        ListView list = (ListView) findViewById(R.id.userList);
        list.setEmptyView(findViewById(R.id.emptyView));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped user and the serial go to ModifyUser; its result comes back under
                // REQUEST_CODE_MODIFY.
                startActivityForResultByAnim(new Intent(UserManager.this, ModifyUser.class)
                        .putExtra("user", users.get(position)).putExtra("serial", serial), REQUEST_CODE_MODIFY);
            }
        });
    }

    @Override
    public void onServiceBind() {
        // The request carries the signed-in user's id as well as the lock serial.
        int userId = CacheManager.getInstance().getUserInfo().getUserId();
        executorTask(OperationSet.Device.getUsers(userId, serial, new ResponseTask.ResponseCallbackIml() {
            @Override
            public boolean onSuccessed(String result) {
                final List<DeviceUser> list = BeanFatory.getDeviceUser(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is cleared and refilled in place rather than replaced, so the
                        // adapter keeps reading the same list object.
                        users.clear();
                        users.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                });
                return true;
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or a result without data leaves the list unchanged.
        if (resultCode != RESULT_OK || data == null)
            return;
        if (requestCode == REQUEST_CODE_ADD) {
            // Appends the user object that AddUser returned under "user".
            users.add((DeviceUser) data.getSerializableExtra("user"));
        } else if (requestCode == REQUEST_CODE_MODIFY) {
            // The modified user is matched by id, with 0 when the extra is missing.
            int id = data.getIntExtra("id", 0);
            for (Iterator<DeviceUser> it = users.iterator(); it.hasNext(); ) {
                DeviceUser user = it.next();
                if (user.getUserId() != id)
                    continue;
                // Removal goes through the iterator, so the list can change during the loop
                // without a ConcurrentModificationException. Any other type overwrites the user's
                // name and role.
                if (data.getIntExtra("type", 0) == ModifyUser.DEL_ACTION) {
                    it.remove();
                } else {
                    user.setName(data.getStringExtra("name"));
                    user.setRole(data.getByteExtra("role", (byte) 0));
                }
                // Stops at the first user with a matching id.
                break;
            }
        }
        // Runs for every OK result that has data, even when no user matched.
        adapter.notifyDataSetChanged();
    }
}
