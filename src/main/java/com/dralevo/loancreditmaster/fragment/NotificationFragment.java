/*
 * Lists notifications that arrive while this tab's view exists. The text comes in a local
 * broadcast with action NOTIFICATION_LOCAL_BROADCAST. The receiver appends it to the adapter, and
 * the ListView shows the adapter. Registration follows the view's life: it is made in onCreateView
 * and removed in onDestroyView. The adapter is rebuilt each time, so every new view starts with an
 * empty list.
 */
package com.dralevo.loancreditmaster.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dralevo.loancreditmaster.R;

public class NotificationFragment extends Fragment {
    View rootView;
    ListView notificationList;
    ArrayAdapter<String> adapter;

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each entry is the message, a newline, then the datetime extra; a missing extra is
            // concatenated as the text "null". LocalBroadcastManager delivers on the main thread,
            // so touching the adapter here is allowed.
            adapter.add(intent.getStringExtra("message") + "\n" + intent.getStringExtra("datetime"));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        notificationList = (ListView) rootView.findViewById(R.id.listnotification);
        // A new adapter per view, so entries received by an earlier view are not shown again.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        notificationList.setAdapter(adapter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter("NOTIFICATION_LOCAL_BROADCAST"));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Without this, a later broadcast would still reach the receiver and add to the adapter of
        // a view that is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
