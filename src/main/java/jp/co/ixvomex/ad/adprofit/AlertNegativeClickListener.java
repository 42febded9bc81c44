/*
 * Sends an "Alert"/"Click" event for the task's alertId with code "1" and the negative label.
 * Nothing is opened, unlike the positive button.
 */
package jp.co.ixvomex.ad.adprofit;

import android.content.DialogInterface;

/**
 * Respond to negative clicks in a two-button alert dialog.
 */
class AlertNegativeClickListener implements DialogInterface.OnClickListener {
    final AlertDialogTask task;

    AlertNegativeClickListener(final AlertDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        Adprofit.sendEvent("Alert", "Click", "" + task.alertId, "1", task.negativeLabel);
    }
}
