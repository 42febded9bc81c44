/*
 * Turns a ranking query response into a Message. When ret parses to 0, arg1 gets the ranking and
 * arg2 the count, and handlerCallback, which must be set beforehand, receives the Message. Other
 * responses and errors are dropped.
 */
package jp.co.ixvomex.ranking;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;

final class RankingResultListener implements AWapiOnRequestResultListener<HashMap<String,String>> {
    Handler.Callback handlerCallback;

    @Override
    public final void onResponse(int st, HashMap<String, String> res) {
        String.format("st=%d,res=%s", st, res.toString());

        String ret = res.get("ret");

        if (ret != null && new Integer(ret) == 0) {
            Message msg = new Message();
            msg.arg1 = new Integer(res.get("ranking"));
            msg.arg2 = new Integer(res.get("count"));
            handlerCallback.handleMessage(msg);
        }
    }
    @Override
    public final void onError(int errCode, int responseCode) {
        String.format("st=%d,res=%d", errCode, responseCode);
    }

}
