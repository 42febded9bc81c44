/*
 * Handles the reply to the constructor's resend of device details. When ret is "0", it stores the
 * current dataset version on the analyzer and in the default preferences, so the next start does
 * not resend. Errors and other replies change nothing, so the resend is tried again at the next
 * start.
 */
package jp.co.ixvomex.analyze;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.util.HashMap;

import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;

/*
 * 成功時にデータセットのバージョンを保存するリスナ
 */
class DatasetVersionListener implements AWapiOnRequestResultListener<HashMap<String, String>>{
    Context ctx;
    AdprofitAnalyzer analyzer;

    @Override
    public void onResponse(int status, HashMap<String, String> allRes) {
        String.format("st=%d,res=%s", status, allRes.toString());
        String ret = allRes.get("ret");

        if (ret != null && Integer.valueOf(ret) == 0) {
            // ret = 0 は成功時に帰るコード
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
            final Editor editor = pref.edit();
            // Sets the same field and preference key that a successful registration sets.
            analyzer.savedDatasetVersion = AdprofitAnalyzer.datasetVersion;
            editor.putString("adprofitAnalyze.datasetVersion", analyzer.savedDatasetVersion);
            editor.commit();
        }

    }

    @Override
    public void onError(int errCode,
            int responseCode) {
        String.format("errCode=%d,sta=%d", errCode, responseCode);
    }

}
