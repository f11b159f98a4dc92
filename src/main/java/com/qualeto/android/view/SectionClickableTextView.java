/*
 * A TextView whose appended sections can each carry a clickable span that colours its text and may
 * start an Activity. LinkMovementMethod sends taps to the spans. A span records that it handled a
 * click, and the view's next onTouchEvent sees that flag, clears it and consumes that event
 * instead of running normal TextView handling.
 */
package com.qualeto.android.view;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SectionClickableTextView extends TextView {
    private List<SectionClickableSpan> spans;

    public SectionClickableTextView(Context context) {
        this(context, null);
    }

    public SectionClickableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SectionClickableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        // Without this movement method, ClickableSpan.onClick would never be called.
        setMovementMethod(LinkMovementMethod.getInstance());
        spans = new ArrayList<SectionClickableSpan>();
    }

    public void append(CharSequence text, SectionClickableSpan span) {
        // Spans are kept so that onTouchEvent can poll their handled flags. The list only grows.
        spans.add(span);
        SpannableString string = new SpannableString(text);
        // EXCLUSIVE_EXCLUSIVE stops text appended later from joining this span.
        string.setSpan(span, 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        append(string);
    }

    // Consumes the event once after a span has handled a click
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first handled span is reset per event, and that event returns true without
        // reaching TextView.
        for (SectionClickableSpan span : spans) {
            if (span.isHandled()) {
                span.setHandled(false);
                return true;
            }
        }

        return super.onTouchEvent(event);
    }

    public static class SectionClickableSpan extends ClickableSpan {
        private Context context;
        private int colorResId;
        private boolean handled;
        private Intent intent;

        public SectionClickableSpan(Context context, int colorResId, Intent intent) {
            this.context = context;
            this.colorResId = colorResId;
            this.intent = intent;
        }

        @Override
        public void onClick(View widget) {
            // A span with a null intent still sets the flag, so a colour-only section also
            // consumes the view's next touch event.
            setHandled(true);
            if (intent != null)
                context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Link text takes colorResId on every draw and has no underline.
            ds.setColor(context.getResources().getColor(colorResId));
            ds.setUnderlineText(false);
        }

        public boolean isHandled() {
            return handled;
        }

        public void setHandled(boolean handled) {
            this.handled = handled;
        }
    }
}
