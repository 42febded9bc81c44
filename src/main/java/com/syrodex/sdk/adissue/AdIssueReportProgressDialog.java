/*
 * A dialog whose layout is built in the constructor: a spinner and a title side by side in a
 * horizontal row. changeAlertType sets the spinner's visibility and the title colour from the
 * type, and setTitleText returns the dialog so calls can be chained. Values other than 1, 2 and 5
 * are accepted, hide the spinner and show dark grey text.
 */
package com.syrodex.sdk.adissue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog that tells how an ad-issue report is going: 5 in progress (with a spinner),
 * 2 sent, 1 failed (each in its own colour).
 */
public class AdIssueReportProgressDialog extends Dialog {
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int PROGRESS_TYPE = 5;

    private final TextView title;
    private final ProgressBar progress;
    private int alertType;

    public AdIssueReportProgressDialog(Context context, int alertType) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Padding values are raw pixels, so the dialog's spacing changes with screen density.
        layout.setPadding(32, 32, 32, 32);
        progress = new ProgressBar(context);
        layout.addView(progress);
        title = new TextView(context);
        title.setPadding(32, 0, 0, 0);
        layout.addView(title);
        setContentView(layout);
        changeAlertType(alertType);
    }

    public AdIssueReportProgressDialog setTitleText(String text) {
        title.setText(text);
        return this;
    }

    public CharSequence getTitleText() {
        return title.getText();
    }

    public void changeAlertType(int type) {
        alertType = type;
        // Only the progress type shows the spinner; GONE also removes its space, so the title
        // moves to the left edge.
        progress.setVisibility(type == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        // Red text for errors, green text for success, and dark grey for progress or any other
        // value.
        title.setTextColor(type == ERROR_TYPE ? Color.rgb(0xB0, 0x20, 0x20)
                : type == SUCCESS_TYPE ? Color.rgb(0x20, 0x80, 0x30) : Color.DKGRAY);
    }

    public int getAlertType() {
        return alertType;
    }
}
