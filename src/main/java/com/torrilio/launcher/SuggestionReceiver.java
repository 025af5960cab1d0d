/*
 * Handles an external add broadcast: for a favorite holder it parses the JSON extra, queues a
 * FavoriteTask built from it, then sends a broadcast with the bare EXTERNAL_PROGRAM_ADD action.
 */
package com.torrilio.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.tvchannels.FavoriteTask;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent makes this check throw before any action is read.
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Other actions, and holder types other than type_favorite, are ignored without sending a
        // broadcast.
        if ("com.torrilio.launcher.EXTERNAL_PROGRAM_ADD".equals(intent.getAction())) {
            String type = intent.getStringExtra("holderType");
            if ("type_favorite".equals(type)) {
                // A missing or malformed holder adds nothing.
                if (intent.getStringExtra("holderJson") == null) {
                    return;
                }
                try {
                    JSONObject favoriteHolder = new JSONObject(intent.getStringExtra("holderJson"));
                    TaskQueue.enqueue(new FavoriteTask(favoriteHolder, 0));
                } catch (JSONException e) {
                    return;
                }
                // Reached only after a successful enqueue, because a missing or unparsable holder
                // returns first.
                context.sendBroadcast(new Intent("EXTERNAL_PROGRAM_ADD"));
            }
        }
    }
}
