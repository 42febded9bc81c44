/*
 * Stand-in for cocos2d-x's AppActivity (org.cocos2dx.cpp.AppActivity over Cocos2dxActivity). The
 * engine and its GL surface can't be had here: this plain Activity shows a plain placeholder view
 * where the game's surface would be. The game's native side is stubs/native/MyGame.c.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView surface = new TextView(this);
        surface.setText("game");
        surface.setGravity(Gravity.CENTER);
        surface.setTextColor(Color.WHITE);
        surface.setBackgroundColor(Color.rgb(0x1b, 0x5e, 0x20));
        setContentView(surface);
    }
}
