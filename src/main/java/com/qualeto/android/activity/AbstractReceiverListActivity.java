/*
 * Shows the user's followings in a list that narrows to screen names containing the search box
 * text, and passes a tapped entry's screen name to the subclass. onCreate wires the search box and
 * list, then starts a background load behind a progress dialog. The load's onData stores the full
 * list in allFollowings and reruns the search with whatever text is already typed. Subclasses
 * supply the top bar and the click action.
 */
package com.qualeto.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.qualeto.android.R;
import com.qualeto.android.activity.task.LoadFollowingsTask;
import com.qualeto.android.adapter.ReceiverListAdapter;
import com.qualeto.android.view.ProgressingDialog;
import com.qualeto.model.domain.mobile.MobileUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public abstract class AbstractReceiverListActivity extends TrackedRoboActivity {
    private ReceiverListAdapter receiverListAdapter;
    /**
     * Null until the load delivers. doSearch does nothing while it is null, so text typed before
     * then only takes effect through the rerun in onData.
     */
    private List<MobileUserInfo> allFollowings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiver_list);
        final ListView receiverList = (ListView) findViewById(R.id.receiver_list);
        final EditText receiverName = (EditText) findViewById(R.id.search_receiver);

        initTopBar();
        receiverName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke; typing before the followings have loaded is applied
                // when they arrive.
                doSearch(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        receiverListAdapter = new ReceiverListAdapter(this);
        receiverList.setAdapter(receiverListAdapter);
        receiverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                onReceiverItemClick(receiverListAdapter.getItem(position).getUser().getScreenName());
            }
        });

        // The dialog is dismissed only in onData, after the first filtered list has been handed to
        // the adapter.
        final ProgressingDialog progressDialog = new ProgressingDialog(this);
        progressDialog.show();
        new LoadFollowingsTask(getApplicationContext(), new TypeReference<List<MobileUserInfo>>() {
        }, new Handler(), "all_followings_info", true) {
            @Override
            protected void onData(List<MobileUserInfo> userInfos) {
                allFollowings = userInfos;
                doSearch(receiverName.getText());
                progressDialog.dismiss();
            }
        }.execute();

    };

    protected abstract void onReceiverItemClick(String screenName);

    protected abstract void initTopBar();

    /**
     * Builds a fresh list on each call, keeping entries whose screen name contains the text with
     * case-sensitive matching. An empty query keeps every entry, since contains("") is true. For
     * example "an" keeps "Dana" but not "ANNA".
     */
    private void doSearch(CharSequence screenName) {
        if (allFollowings != null) {
            List<MobileUserInfo> searchResultInfos = new ArrayList<MobileUserInfo>();
            for (MobileUserInfo info : allFollowings) {
                if (info.getUser().getScreenName().contains(screenName))
                    searchResultInfos.add(info);
            }
            receiverListAdapter.setReceivers(searchResultInfos);
        }

    }
}
