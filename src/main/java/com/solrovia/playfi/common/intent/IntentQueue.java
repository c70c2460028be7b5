package com.solrovia.playfi.common.intent;

import android.content.Intent;

import java.util.ArrayList;

/**
 * The broadcasts that reach a screen while it can't act on them; it sends them again, in order,
 * once it can.
 */
public class IntentQueue {

    public final ArrayList<Intent> pendingIntents = new ArrayList<>();
}
