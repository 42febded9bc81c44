/*
 * Holds four VAST playback settings (skip flag, skip offset, playback mode and maximum duration),
 * built either directly or parsed from a JSON object by createObject. Each key is parsed in its
 * own try block, so a bad value leaves only that setting at its VASTUtils default while the others
 * still parse. There are no setters, so values are fixed once constructed.
 */
package com.syrodex.sdk.video;

import com.syrodex.cache.Logger;
import com.syrodex.sdk.vast.VASTUtils;

import org.json.JSONObject;

public class VASTConfigInfo {

    private int skipEnabled = VASTUtils.VAST_SKIP_DISABLED;

    private long skipOffset = VASTUtils.DEFAULT_SKIP_OFFSET;

    /**
     * Defaults to 1; createObject also falls back to 1 when the key is absent or its value is not
     * numeric.
     */
    private int playBack = 1;

    private long maxDuration = VASTUtils.DEFAULT_MAXDURATION;

    public static final String LOG_TAG = "VASTConfigInfo";

    /**
     * Arguments come in the order skipEnabled, skipOffset, playback, duration, which differs from
     * the field order; createObject passes them in this order.
     */
    public VASTConfigInfo(int skipEnabled, long skipOffset, int playback,
                          long duration) {
        this.skipEnabled = skipEnabled;
        this.skipOffset = skipOffset;
        this.maxDuration = duration;
        this.playBack = playback;
    }

    public int getSkipEnabled() {
        return skipEnabled;
    }

    public long getSkipOffset() {
        return skipOffset;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    public int getPlayBack() {
        return playBack;
    }

    /**
     * Leaves every field at its declared default.
     */
    public VASTConfigInfo() {
    }

    /**
     * Matches an optional minus sign, digits and an optional fractional part: "-3", "12" and "1.5"
     * match, but "+3", ".5" and "" do not; a null argument throws.
     */
    public static boolean isNumeric(String str) {
        return str.matches("-?\\d+(\\.\\d+)?");
    }

    public static VASTConfigInfo createObject(JSONObject vastJSONObject) {
        // A null input yields null rather than a default-filled object.
        if (vastJSONObject == null) {
            return null;
        }

        int skipEnabled = VASTUtils.VAST_SKIP_DISABLED;
        long skipOffset = VASTUtils.DEFAULT_SKIP_OFFSET;
        int playback = 1;
        long duration = VASTUtils.DEFAULT_MAXDURATION;

        try {
            try {
                if (vastJSONObject.has("skipEnabled")) {
                    // Values are read with getString, so both the JSON number 5 and the string "5"
                    // parse; "abc" throws NumberFormatException, which is caught and leaves the
                    // default in place.
                    skipEnabled = Integer
                            .parseInt(vastJSONObject.getString("skipEnabled"));
                }
            } catch (Exception ex) {
                if (Logger.isDebugEnabled()) {
                    ex.printStackTrace();
                }
            }

            try {
                if (vastJSONObject.has("skipOffset")) {
                    skipOffset = Long.parseLong(vastJSONObject
                            .getString("skipOffset"));
                }
            } catch (Exception ex) {
                if (Logger.isDebugEnabled()) {
                    ex.printStackTrace();
                }
            }

            try {
                if (vastJSONObject.has("playback")) {
                    String playBackString = vastJSONObject
                            .getString("playback");
                    if (isNumeric(playBackString)) {
                        // "1.5" passes isNumeric but makes parseInt throw, and the catch below
                        // leaves playback at its initial 1.
                        playback = Integer.parseInt(playBackString);
                    } else {
                        playback = 1;
                    }
                } else {
                    playback = 1;
                }
            } catch (Exception ex) {
                if (Logger.isDebugEnabled()) {
                    ex.printStackTrace();
                }
            }

            try {
                // The key is matched exactly as "maxduration", all lowercase, unlike the
                // camel-case keys above.
                if (vastJSONObject.has("maxduration")) {
                    duration = Long.parseLong(vastJSONObject
                            .getString("maxduration"));
                }
            } catch (Exception ex) {
                if (Logger.isDebugEnabled()) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            if (Logger.isDebugEnabled()) {
                e.printStackTrace();
            }
            return null;
        }

        return new VASTConfigInfo(skipEnabled, skipOffset, playback, duration);
    }
}
