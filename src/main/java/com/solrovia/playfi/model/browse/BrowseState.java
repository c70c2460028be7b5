/*
 * State of an Amazon browse screen that outlives its view: the browse result shown (pages added as
 * they load), and for the Amazon activity the broadcasts that arrived before it was ready.
 */
package com.solrovia.playfi.model.browse;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.amazon.BrowseSuperSet;

import java.util.ArrayList;

public class BrowseState extends ViewModel {

    public BrowseSuperSet resultSet;

    public final ArrayList<Intent> pendingIntents = new ArrayList<>();
}
