package com.syrodex.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** The images of the SDK's own controls (the platform's plain ones). */
public final class Assets {
    private Assets() {
    }

    public enum Icon {
        /**
         * Each icon maps to a platform drawable, so no image ships with the SDK.
         */
        CLOSE_INDICATOR(android.R.drawable.ic_menu_close_clear_cancel);

        private final int resource;

        Icon(int resource) {
            this.resource = resource;
        }

        public Drawable getDrawable(Context context) {
            // This themed getDrawable overload needs API 21 or later.
            return context.getResources().getDrawable(resource, context.getTheme());
        }
    }
}
