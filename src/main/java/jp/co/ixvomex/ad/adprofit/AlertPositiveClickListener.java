/*
 * Sends an "Alert"/"Click" event with code "0" and the positive label, then opens positiveUrl
 * through an ACTION_VIEW intent started from the task's activity.
 */
package jp.co.ixvomex.ad.adprofit;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Respond to positive clicks in a two-button alert dialog.
 */
class AlertPositiveClickListener implements DialogInterface.OnClickListener {
    final AlertDialogTask task;

    AlertPositiveClickListener(final AlertDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        Adprofit.sendEvent("Alert", "Click", "" + task.alertId, "0", task.positiveLabel);
        // This listener is only built in the two-button case, where positiveUrl is non-null.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(task.positiveUrl));
        task.activity.startActivity(intent);
    }
}
