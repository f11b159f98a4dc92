/*
 * Holds a channel id and display name, and can be passed between components as a Parcelable.
 * writeToParcel writes the id and then the name, and CREATOR reads them back in that same order,
 * so the two must change together. Equality and hashing use only the channel id, so two items with
 * the same id and different names count as one.
 */
package com.qualeto.android.activity.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A channel to download for offline reading.
 */
public class ProcessItem implements Parcelable {
    public static final Parcelable.Creator<ProcessItem> CREATOR = new Parcelable.Creator<ProcessItem>() {
        @Override
        public ProcessItem createFromParcel(Parcel source) {
            // Java evaluates arguments from left to right, so the first readString is the channel
            // id, which matches the write order.
            return new ProcessItem(source.readString(), source.readString());
        }

        @Override
        public ProcessItem[] newArray(int size) {
            return new ProcessItem[size];
        }
    };

    private String channelId;
    private String name;

    /**
     * Leaves both fields null. Such items equal each other and hash to 0.
     */
    public ProcessItem() {
    }

    public ProcessItem(String channelId, String name) {
        this.channelId = channelId;
        this.name = name;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelId);
        dest.writeString(name);
    }

    /**
     * The channel id identifies the item, so a parcelled copy finds its entry in maps and lists.
     */
    @Override
    public int hashCode() {
        return channelId == null ? 0 : channelId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ProcessItem))
            return false;
        String otherChannelId = ((ProcessItem) obj).channelId;
        // The comparison handles null: two null ids are equal, and a null id never equals a
        // non-null one.
        return channelId == null ? otherChannelId == null : channelId.equals(otherChannelId);
    }
}
