/*
 * Stand-in for Play Games' leaderboard and achievement screens: a plain screen that shows its title
 * and what the stand-in keeps (the extras "title" and "text").
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;

public class GamesScreen extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("title") + "\n" + getIntent().getStringExtra("text"));
        setContentView(text);
    }

    public static Intent intent(GoogleApiClient client, String title, String text) {
        return new Intent(client.getContext(), GamesScreen.class)
                .putExtra("title", title).putExtra("text", text);
    }
}
