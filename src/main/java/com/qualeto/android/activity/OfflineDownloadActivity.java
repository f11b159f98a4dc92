package com.qualeto.android.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.inject.Inject;
import com.qualeto.android.R;
import com.qualeto.android.activity.domain.OfflineDownloadMode;
import com.qualeto.android.activity.domain.ProcessItem;
import com.qualeto.android.activity.task.ProgressAsyncTask;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.util.Logger;
import com.qualeto.android.util.Utils;
import com.qualeto.android.view.SettingCheckBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.type.TypeReference;

import roboguice.inject.InjectView;

/**
 * Lists the channels and downloads them for offline reading through the offline download
 * service, showing each channel's and the total progress.
 */
public class OfflineDownloadActivity extends TrackedRoboActivity {
    private static final Logger logger = new Logger(OfflineDownloadActivity.class);

    @InjectView(R.id.channel_list)
    private ListView channelList;
    @InjectView(R.id.download_images)
    private SettingCheckBox downloadImages;
    @InjectView(R.id.total_progress)
    private TextView totalProgress;
    @InjectView(R.id.start_download)
    private Button startButton;
    @InjectView(R.id.stop_download)
    private Button stopButton;

    private List<ProcessItem> channels = new ArrayList<ProcessItem>();
    private Map<ProcessItem, Float> progresses = new HashMap<ProcessItem, Float>();
    private Set<ProcessItem> canceledItems = new HashSet<ProcessItem>();
    private Set<ProcessItem> unfinishedItems = new HashSet<ProcessItem>();
    private ChannelAdapter adapter;

    private boolean bound;
    private boolean downloading;
    /** The service's messenger, null until connected. */
    private Messenger service;
    private final Messenger client = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            data.setClassLoader(getClassLoader());
            int what = msg.what;
            if (what == R.id.offline_download_msg_sync) {
                // The service's list holds the items still to do; finished ones have left it.
                List<ProcessItem> remaining = data.getParcelableArrayList("processItems");
                for (ProcessItem item : channels) {
                    progresses.put(item, remaining.contains(item) ? 0f : 100f);
                }
                canceledItems.addAll(data.<ProcessItem> getParcelableArrayList("canceledProcessItems"));
                unfinishedItems.addAll(data.<ProcessItem> getParcelableArrayList("unfinishedProcessItems"));
                updateTotal(data.getFloat("totle"));
            } else if (what == R.id.offline_download_msg_update_progress) {
                ProcessItem item = data.getParcelable("processItem");
                // The answer to a cancel carries only the total.
                if (item != null) {
                    progresses.put(item, data.getFloat("progress"));
                }
                updateTotal(data.getFloat("totle"));
            } else if (what == R.id.offline_download_msg_unfinished) {
                unfinishedItems.add((ProcessItem) data.getParcelable("processItem"));
                updateTotal(data.getFloat("totle"));
            } else if (what == R.id.offline_download_msg_start_timing_download) {
                setDownloading(true);
            } else {
                super.handleMessage(msg);
                return;
            }
            adapter.notifyDataSetChanged();
        }
    });

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = new Messenger(binder);
            send(R.id.offline_download_msg_register_client, null);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_download);
        ((TextView) findViewById(R.id.top_bar_title)).setText(R.string.title_offline_download);
        adapter = new ChannelAdapter();
        channelList.setAdapter(adapter);
        downloadImages.setChecked(OfflineDownloadMode.DOWNLOAD_ALL == prefHelper.get(OfflineDownloadMode.class,
                "offline_download_mode", OfflineDownloadMode.DOWNLOAD_ALL));
        downloadImages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefHelper.save(isChecked ? OfflineDownloadMode.DOWNLOAD_ALL : OfflineDownloadMode.WITHOUT_IMAGES,
                        "offline_download_mode");
            }
        });
        setDownloading(false);
        new LoadChannelsTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        if (bound) {
            send(R.id.offline_download_msg_unregister_client, null);
            unbindService(connection);
        }
        super.onDestroy();
    }

    /**
     * The first start launches the service and binds it; after a stop the service is asked
     * again. Either way every channel not canceled is downloaded afresh.
     */
    public void start(View view) {
        progresses.clear();
        unfinishedItems.clear();
        if (!bound) {
            Bundle extras = new Bundle();
            extras.putParcelableArrayList("processItems", pendingItems());
            extras.putInt("icResId", R.drawable.ic_offline_download);
            startService(Utils.createIntent(this, R.string.uri_offline_download_service_component, extras));
            bound = bindService(Utils.createIntent(this, R.string.uri_offline_download_service_component, null),
                    connection, BIND_AUTO_CREATE);
        } else {
            Bundle data = new Bundle();
            data.putParcelableArrayList("processItems", pendingItems());
            send(R.id.offline_download_msg_start_to_download, data);
        }
        setDownloading(true);
        updateTotal(0);
        adapter.notifyDataSetChanged();
    }

    public void stop(View view) {
        send(R.id.offline_download_msg_stop_downloading, null);
        setDownloading(false);
    }

    private void cancel(ProcessItem item) {
        Bundle data = new Bundle();
        data.putParcelable("processItem", item);
        send(R.id.offline_download_msg_cancel_subscription, data);
        canceledItems.add(item);
        progresses.remove(item);
        adapter.notifyDataSetChanged();
    }

    private ArrayList<ProcessItem> pendingItems() {
        ArrayList<ProcessItem> items = new ArrayList<ProcessItem>();
        for (ProcessItem item : channels) {
            if (!canceledItems.contains(item)) {
                items.add(item);
            }
        }
        return items;
    }

    private void send(int what, Bundle data) {
        Message msg = Message.obtain(null, what);
        msg.replyTo = client;
        msg.setData(data);
        // Nothing can be sent before the service is connected.
        if (service == null) {
            return;
        }
        try {
            service.send(msg);
        } catch (RemoteException e) {
            logger.w(e);
        }
    }

    private void updateTotal(float total) {
        if (Utils.isComplete(total)) {
            totalProgress.setText(R.string.offline_download_finished);
            setDownloading(false);
        } else {
            totalProgress.setText(getString(R.string.offline_downloading, Utils.getPercentage(total)));
        }
    }

    private void setDownloading(boolean downloading) {
        this.downloading = downloading;
        startButton.setVisibility(downloading ? View.GONE : View.VISIBLE);
        stopButton.setVisibility(downloading ? View.VISIBLE : View.GONE);
    }

    private class ChannelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public ProcessItem getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.offline_download_item, parent, false);
            }
            final ProcessItem item = getItem(position);
            Float progress = progresses.get(item);
            ((TextView) convertView.findViewById(R.id.channel_name)).setText(item.getName());
            ((ProgressBar) convertView.findViewById(R.id.channel_progress)).setProgress(progress == null ? 0
                    : Utils.getPercentage(progress));
            TextView status = (TextView) convertView.findViewById(R.id.channel_status);
            if (canceledItems.contains(item)) {
                status.setText(R.string.offline_download_canceled);
            } else if (unfinishedItems.contains(item)) {
                status.setText(R.string.offline_download_unfinished);
            } else {
                status.setText(progress == null ? "" : Utils.getPercentage(progress) + "%");
            }
            // Only a channel still being downloaded can be canceled.
            View cancel = convertView.findViewById(R.id.channel_cancel);
            cancel.setVisibility(progress != null && !Utils.isComplete(progress) && downloading
                    ? View.VISIBLE : View.GONE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel(item);
                }
            });
            return convertView;
        }
    }

    private class LoadChannelsTask extends ProgressAsyncTask<List<ProcessItem>> {
        @Inject
        private HttpHelper httpHelper;

        LoadChannelsTask(Context context) {
            super(context);
        }

        @Override
        public List<ProcessItem> call() throws Exception {
            return httpHelper.get("channel/list", Collections.emptyMap(), new TypeReference<List<ProcessItem>>() {
            }, "channels");
        }

        @Override
        protected void onSuccess(List<ProcessItem> items) throws Exception {
            channels = items;
            adapter.notifyDataSetChanged();
        }
    }
}
