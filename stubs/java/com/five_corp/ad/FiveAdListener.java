/* Stand-in for Five's FiveAdListener (com.five_corp.ad); see standin.AdNetworks. */
package com.five_corp.ad;

public interface FiveAdListener {
    /**
     * Only NO_AD is defined here, while the real SDK has several error codes.
     */
    enum ErrorCode { NO_AD }

    void onFiveAdLoad(FiveAdInterface ad);

    void onFiveAdError(FiveAdInterface ad, ErrorCode errorCode);

    void onFiveAdClick(FiveAdInterface ad);

    void onFiveAdStart(FiveAdInterface ad);

    void onFiveAdClose(FiveAdInterface ad);

    void onFiveAdPause(FiveAdInterface ad);

    void onFiveAdResume(FiveAdInterface ad);

    void onFiveAdViewThrough(FiveAdInterface ad);

    void onFiveAdReplay(FiveAdInterface ad);
}
