/*
 * Handles the answer to a profile image upload. A true result posts a ProfileReloadRunnable to the
 * UI handler, while a false result or a request error shows an upload error alert.
 */
package jp.co.ixvomex.ranking;

import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;
import jp.co.ixvomex.util.MyHelpers;

class ImageUploadListener implements AWapiOnRequestResultListener<Boolean> {
    final LeaderBoardActivity activity;

    ImageUploadListener(LeaderBoardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(int st, Boolean res) {
        if (res) {
            MyHelpers.uiHandler.post(new ProfileReloadRunnable(this));
        } else {
            MyHelpers.alert(null, "upload error");
        }
    }

    @Override
    public void onError(int errCode, int responseCode) {
        MyHelpers.alert(null, "upload error");
    }
}
