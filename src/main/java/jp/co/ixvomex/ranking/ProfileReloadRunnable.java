/*
 * Reloads the activity's profile edit page with a fresh timestamp and an upload_image=done flag
 * after ImageUploadListener reports a successful upload.
 */
package jp.co.ixvomex.ranking;

class ProfileReloadRunnable implements Runnable {
    final ImageUploadListener listener;

    ProfileReloadRunnable(ImageUploadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.loadPage(String.format("http://ranking.example/ranking/%s/%s/profile_edit/?dummy=%s&upload_image=done",
                listener.activity.language, listener.activity.userId, LeaderBoardActivity.currentTimestamp()));
    }
}
