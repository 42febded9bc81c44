package com.syrodex.sdk.adissue;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/** A small dialog that tells how an ad-issue report is going: 5 in progress, 2 sent, 1 failed. */
public class AdIssueReportProgressDialog extends Dialog {
    private final TextView title;
    private int alertType;

    public AdIssueReportProgressDialog(Context context, int alertType) {
        super(context);
        this.alertType = alertType;
        title = new TextView(context);
        title.setPadding(32, 32, 32, 32);
        setContentView(title);
    }

    public AdIssueReportProgressDialog setTitleText(String text) {
        title.setText(text);
        return this;
    }

    public void changeAlertType(int type) {
        alertType = type;
    }

    public int getAlertType() {
        return alertType;
    }
}
