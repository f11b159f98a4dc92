/*
 * A LinearLayout wrapper that inflates a titled CheckBox row and sends checked state, listeners
 * and tags to the inner CheckBox. In XML, the custom title attribute is read once after inflation.
 * Because setTag and getTag are redirected, a tag set on this view is the one seen on the
 * CompoundButton passed to the checked-change listener.
 */
package com.qualeto.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualeto.android.R;

public class SettingCheckBox extends LinearLayout {

    private TextView settingTitle;
    private CheckBox checkBox;

    public SettingCheckBox(Context context) {
        super(context);
        initViews(context);
    }

    public SettingCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        // An absent title leaves the layout's text.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingCheckBox);
        String title = array.getString(R.styleable.SettingCheckBox_title);
        if (title != null) {
            setTitle(title);
        }
        // The TypedArray must be recycled after reading. Without this, the styled-attribute buffer
        // is not returned.
        array.recycle();
    }

    private void initViews(Context context) {
        // The row fills the parent's width, and its height is fixed to the
        // round_corner_item_height dimension.
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.round_corner_item_height));
        // The layout is inflated with no parent and then added with lp, so lp decides the row's
        // size.
        View view = LayoutInflater.from(context).inflate(R.layout.setting_check_box, null);
        addView(view, lp);
        settingTitle = (TextView) findViewById(R.id.setting_title);
        checkBox = (CheckBox) findViewById(R.id.setting_check_box);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void setTitle(String title) {
        settingTitle.setText(title);
    }

    /**
     * The tag is stored on the CheckBox, not on this view, so a listener can read it from
     * buttonView.getTag().
     */
    @Override
    public void setTag(Object tag) {
        checkBox.setTag(tag);
    }

    @Override
    public Object getTag() {
        return checkBox.getTag();
    }
}
