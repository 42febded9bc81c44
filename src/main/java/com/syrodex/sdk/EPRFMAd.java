package com.syrodex.sdk;

import android.content.Context;
import android.util.Pair;

import java.util.List;

/** A video ad request for the publisher's own player: it also tells where in the content the ad goes. */
public class EPRFMAd extends RFMAdRequest {
    /**
     * Defaults to PRE, so a request that never sets a position asks for a pre-roll.
     */
    private VastAdPosition videoPos = VastAdPosition.PRE;

    public void setVideoPos(VastAdPosition pos) {
        this.videoPos = pos;
    }

    @Override
    public List<Pair<String, String>> createRFMRequestParamsList(Context context) {
        List<Pair<String, String>> params = super.createRFMRequestParamsList(context);
        // Sent as the enum name, e.g. MID gives video_pos=MID.
        params.add(new Pair<String, String>("video_pos", videoPos.name()));
        return params;
    }
}
