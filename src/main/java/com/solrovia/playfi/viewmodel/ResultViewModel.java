/*
 * A ViewModel that holds two public lists, intents and generic data items, which stay null until a
 * caller assigns them.
 */
package com.solrovia.playfi.viewmodel;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class ResultViewModel<Data> extends ViewModel {
  public ArrayList<Intent> intents;
  public ArrayList<Data> data;
}
