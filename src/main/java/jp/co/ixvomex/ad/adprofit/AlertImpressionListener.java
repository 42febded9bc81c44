/*
 * Each time the dialog it is attached to is shown, sends an "Alert"/"Imp" event with the task's
 * alertId turned into a string.
 */
package jp.co.ixvomex.ad.adprofit;

import android.content.DialogInterface;

/**
 * Send analytics when alert dialog is shown.
 */
class AlertImpressionListener implements DialogInterface.OnShowListener {
    final AlertDialogTask task;

    AlertImpressionListener(final AlertDialogTask task) {
        this.task = task;
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        Adprofit.sendEvent("Alert", "Imp", "" + task.alertId, null, null);
    }
}
