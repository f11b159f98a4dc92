/*
 * Shows choices from a subclass's adapter as a list in an untitled dialog that closes on an
 * outside touch. Subclasses supply the adapter and handle the tapped position; onCreate builds the
 * list when the dialog is first created.
 */
package com.qualeto.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualeto.android.adapter.PopupMenuAdapter;
import com.qualeto.android.util.Constants;

/**
 * A list of choices in a dialog; a tap runs the choice and closes the menu shortly after, so the
 * pressed state is still seen.
 */
public abstract class PopupMenu<T> extends Dialog {

    public PopupMenu(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, so the list is set as content
        // last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        ListView listView = new ListView(getContext());
        listView.setAdapter(createAdapter(getContext()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dismiss is queued on the tapped row with the
                // POPUP_WINDOW_DELAY_DISMISS_IN_MS delay, while onMenuItemClicked runs at once,
                // before the dialog closes.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, Constants.POPUP_WINDOW_DELAY_DISMISS_IN_MS);
                onMenuItemClicked(view, position);
            }
        });
        setContentView(listView);
    }

    protected abstract PopupMenuAdapter<T> createAdapter(Context context);

    protected abstract void onMenuItemClicked(View view, int position);
}
