/*
 * Shows an alert when run, unless the activity is finishing. A non-empty webUrl goes to
 * Adprofit.AdprofitWebAlertDialog with the alertId. Otherwise a native AlertDialog is built from
 * the message and labels. Its click listeners and its impression listener each keep a reference
 * back to this task, which they use to read its alertId, labels, URL and activity.
 */
package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Show an alert dialog, or a web alert dialog when a web URL is given.
 */
class AlertDialogTask implements Runnable {
    final Adprofit adprofit;
    final Activity activity;
    final String webUrl;
    final int alertId;
    final String message;
    final String positiveUrl;
    final String positiveLabel;
    final String negativeLabel;

    AlertDialogTask(
            final Adprofit adprofit,
            final Activity activity,
            final String webUrl,
            final int alertId,
            final String message,
            final String positiveUrl,
            final String positiveLabel,
            final String negativeLabel) {
        this.adprofit = adprofit;
        this.activity = activity;
        this.webUrl = webUrl;
        this.alertId = alertId;
        this.message = message;
        this.positiveUrl = positiveUrl;
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
    }

    @Override
    public void run() {
        // A finishing activity gets no dialog and sends no events, so nothing is attached to an
        // activity that is going away.
        if (!activity.isFinishing()) {
            if (webUrl.length() > 0) {
                Adprofit.AdprofitWebAlertDialog.showAlert(activity, webUrl, alertId);
            } else {
                final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setTitle("");
                alert.setMessage(message);
                // Two buttons appear only when positiveUrl, positiveLabel and negativeLabel are
                // all set. For example, a null positiveUrl with both labels set gives one button
                // labelled positiveLabel.
                if (positiveUrl != null && positiveLabel != null && negativeLabel != null) {
                    alert.setPositiveButton(positiveLabel, new AlertPositiveClickListener(this));
                    alert.setNegativeButton(negativeLabel, new AlertNegativeClickListener(this));
                } else {
                    // The label is positiveLabel when it is set, and negativeLabel only when
                    // positiveLabel is null. In both cases the button takes the positive slot.
                    final String label = positiveLabel != null ? positiveLabel : negativeLabel;
                    alert.setPositiveButton(label, new AlertSingleButtonClickListener(this, label));
                }
                final AlertDialog dialog = alert.create();
                dialog.setOnShowListener(new AlertImpressionListener(this));
                dialog.show();
            }
        }
    }
}
