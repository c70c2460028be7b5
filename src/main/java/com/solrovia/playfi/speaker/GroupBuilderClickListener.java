/*
 * Turns a debounced tap on the group builder into a session call: in group mode it either
 * links/unlinks or switches the session to edit state, otherwise it forwards the stored dialog and
 * edit flags unchanged.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.solrovia.playfi.AppLog;

class GroupBuilderClickListener extends DebouncingOnClickListener
{
  final SessionModule session;
  final boolean inGroupMode;
  final boolean allowEdit;
  final boolean showDialog;

  GroupBuilderClickListener( SessionModule session, boolean inGroupMode, boolean allowEdit, boolean showDialog )
  {
    this.session = session;
    this.inGroupMode = inGroupMode;
    this.allowEdit = allowEdit;
    this.showDialog = showDialog;
  }
  @Override
  public void doClick( View view )
  {
    AppLog.log( "SessionModule", session.sessionId + ": group builder do click" );
    if ( inGroupMode )
    {
      if ( allowEdit )
      {
        // With editing allowed in group mode, the stored showDialog flag is ignored: no dialog is
        // shown and edit is always passed as true.
        session.doLinkUnlink( false, true );
      }
      else
      {
        session.onViewModeChanged( SessionModule.ControlMode.EDIT_STATE );
      }
    }
    else
    {
      session.doLinkUnlink( showDialog, allowEdit );
    }
  }
}
