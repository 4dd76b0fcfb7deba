/*
 * Receives the result of a delete sent from a match list: an error extra goes to the list's error
 * handling, any other answer updates the list from its cursor.
 */
package com.zentafen.android.reachmobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.exceptions.MatchError;

public class DeleteReceiver extends BroadcastReceiver {

    private final MatchList<?> matchList;

    public DeleteReceiver(MatchList<?> matchList) {
        this.matchList = matchList;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("com.zentafen.intent.extra.ERROR")) {
            MatchError error = intent.getParcelableExtra("com.zentafen.intent.extra.ERROR");
            matchList.onError(error);
        } else {
            matchList.onDataChanged();
        }
    }
}
