/*
 * Stand-in for the ad networks' full-screen interstitial screens (see AdNetworks): a plain screen in
 * the network's colour, labelled with its name, with a close button. Closing it reports the
 * interstitial dismissed.
 */
package standin;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class StandInAdActivity extends Activity {
    static final String EXTRA_NETWORK = "standin.network";
    static StandInAdActivity current;

    private boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        String network = getIntent().getStringExtra(EXTRA_NETWORK);
        FrameLayout screen = new FrameLayout(this);
        TextView label = AdNetworks.placeholder(this, network == null ? "interstitial" : network);
        screen.addView(label, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        Button close = new Button(this);
        close.setText("Close");
        close.setTextColor(Color.BLACK);
        close.setBackgroundColor(Color.WHITE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        screen.addView(close, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setContentView(screen);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current == this) {
            current = null;
        }
        if (!closed) {
            closed = true;
            AdNetworks.dismissed();
        }
    }
}
