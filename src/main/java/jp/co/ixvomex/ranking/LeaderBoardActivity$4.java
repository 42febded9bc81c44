package jp.co.ixvomex.ranking;

class LeaderBoardActivity$4 implements Runnable {
    LeaderBoardActivity activity;

    @Override
    public void run() {
        activity.onStartAd();
    }
}
