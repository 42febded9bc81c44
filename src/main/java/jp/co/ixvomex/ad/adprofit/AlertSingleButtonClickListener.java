/*
 * Sends a click event for the lone button. The code is "0" when positiveLabel was set and "1" when
 * the label came from negativeLabel, matching the codes of the two-button listeners.
 */
package jp.co.ixvomex.ad.adprofit;

import android.content.DialogInterface;

/**
 * Respond to clicks in a one-button alert dialog.
 */
class AlertSingleButtonClickListener implements DialogInterface.OnClickListener {
    final AlertDialogTask task;
    final String label;

    AlertSingleButtonClickListener(final AlertDialogTask task, final String label) {
        this.task = task;
        this.label = label;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        Adprofit.sendEvent("Alert", "Click", "" + task.alertId, task.positiveLabel != null ? "0" : "1", label);
    }
}
