/*
 * Static helpers that fill TextViews with coloured, HTML-styled text for comments, account fields,
 * like counts and dialog items. Each setter clears the view first and then builds the text with
 * append calls, so repeated calls replace the content rather than adding to it.
 */
package com.qualeto.android.util;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.qualeto.android.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {
    public static final String REPLIED_USER_NAME = "^@([\\p{InCJK_Unified_Ideographs}\\p{Alnum}_-]+)([:：]\\s*)";
    public static final Pattern AT_SCREEN_NAME_PATTERN = Pattern.compile("@([\\p{InCJK_Unified_Ideographs}\\p{Alnum}_-]{2,14})");

    public static void setCommentContent(TextView contentView, String content, String prefixName) {
        content = content.trim();
        contentView.setText("");
        if (prefixName != null) {
            contentView.append(Html.fromHtml(String.format("<font color=\"#3c6b90\">%1$s</font>", prefixName)));
            contentView.append(" : ");
        }

        if (content.length() > 0) {
            Matcher screenNameMatcher = AT_SCREEN_NAME_PATTERN.matcher(content);
            int prevEnd = 0;
            // Plain text between matches is appended as is and each mention is coloured. For
            // example, "hi @bob ok" gives "hi ", a coloured "@bob", and " ok". A longer name has
            // only its first 14 characters coloured.
            while (screenNameMatcher.find()) {
                contentView.append(content.substring(prevEnd, screenNameMatcher.start()));
                contentView.append(Html.fromHtml(String.format("<font color=\"#3c6b90\">%1$s</font>", "@" + screenNameMatcher.group(1))));
                prevEnd = screenNameMatcher.end();
            }
            contentView.append(content.substring(prevEnd));
        }
    }

    public static void setAccountInfo(TextView contentView, String content, String prefix, boolean modifiable) {
        contentView.setText("");
        // The mask drops the alpha byte, so a colour of 0xFF123456 becomes the six-digit hex
        // "123456" for the font tag.
        String prefixColor = String.format("%06x", 0xffffff & contentView.getResources().getColor(R.color.color_2));
        String prefixStyle = "<font color=\"#" + prefixColor + "\">%1$s</font>";
        contentView.append(Html.fromHtml(String.format(prefixStyle, prefix + "：")));
        // Blank content shows only the prefix. Non-modifiable content reuses the prefix colour.
        if (content.trim().length() > 0) {
            contentView.append(Html.fromHtml(String.format(modifiable ?
                "<font color=\"#362e2b\">%1$s</font>" : prefixStyle, content)));
        }
    }

    public static void setNum(TextView thankCountText, long num, Boolean likedByLoginUser) {
        if (num > 0) {
            thankCountText.setVisibility(View.VISIBLE);
            thankCountText.setText(String.valueOf(num));
            // A null flag leaves the current background unchanged.
            if (likedByLoginUser != null)
                thankCountText.setBackgroundResource(likedByLoginUser.booleanValue() ? R.drawable.ic_liked : R.drawable.ic_unliked);
        } else {
            thankCountText.setVisibility(View.GONE);
        }
    }

    public static void setDialogCommentContent(TextView dialogItem, String content) {
        // Only the first match is removed, and the pattern is anchored to the start, so a mention
        // later in the text stays.
        dialogItem.setText(content.replaceFirst(REPLIED_USER_NAME, ""));
    }
}
