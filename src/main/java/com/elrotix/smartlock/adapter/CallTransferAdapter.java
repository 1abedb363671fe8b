/*
 * Feeds a ListView with the given users, one TextView row per user showing the name. The list is
 * kept by reference, so the caller's changes show once the adapter is told to refresh.
 */
package com.elrotix.smartlock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.bean.CallTransferUser;

import java.util.List;

/**
 * The users a door call can be passed on to, one name per row.
 */
public class CallTransferAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<CallTransferUser> users;

    public CallTransferAdapter(Context context, List<CallTransferUser> users) {
        this.inflater = LayoutInflater.from(context);
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public CallTransferUser getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the users' own ids, not positions, so the list's click callbacks receive the
        // user id.
        return users.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; the cast below needs the root of
        // list_item_call_transfer to be a TextView.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_item_call_transfer, parent, false);
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }
}
