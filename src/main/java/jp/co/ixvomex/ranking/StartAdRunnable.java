/*
 * Calls onStartAd on activity, which must be set before running.
 */
package jp.co.ixvomex.ranking;

class StartAdRunnable implements Runnable {
    LeaderBoardActivity activity;

    @Override
    public void run() {
        activity.onStartAd();
    }
}
