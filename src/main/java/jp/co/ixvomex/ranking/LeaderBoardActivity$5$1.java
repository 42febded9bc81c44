package jp.co.ixvomex.ranking;

class LeaderBoardActivity$5$1 implements Runnable {
    final LeaderBoardActivity$5 listener;

    LeaderBoardActivity$5$1(LeaderBoardActivity$5 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.loadPage(String.format("http://ranking.example/ranking/%s/%s/profile_edit/?dummy=%s&upload_image=done",
                listener.activity.language, listener.activity.userId, LeaderBoardActivity.currentTimestamp()));
    }
}
