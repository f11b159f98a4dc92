package com.qualeto.android.adapter;

import android.content.Context;

import java.util.Arrays;

/**
 * Menu entries from a string array resource, in the array's order.
 */
public class ArrayPopupMenuAdapter extends PopupMenuAdapter<String> {

    public ArrayPopupMenuAdapter(Context context, int arrayId) {
        // Entries appear in the resource array's order and can't be added or removed.
        super(context, Arrays.asList(context.getResources().getStringArray(arrayId)));
    }
}
