/*
 * Builds lookup tables that turn enum constants into small consecutive integers, with one int
 * array for each of nine enums, so that code elsewhere can branch on a plain number instead of on
 * the constant itself. Each array is sized by its enum's values().length and indexed by a
 * constant's ordinal(). The static initializer fills every array once, when the class is first
 * used. Entries are numbered from 1 in the order they are listed here, and any constant not listed
 * keeps the default 0. Each write sits in its own try, so a constant absent from its enum at run
 * time leaves only that one entry unset.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.sdk.controller.ControlResult;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

/**
 * Holds only static state and has no methods. The array references are final, but their contents
 * can still be written, so any reader has to treat the numbers as read-only or every branch built
 * on them shifts.
 */
class EnumSwitchMaps {
    /**
     * Indexed by SessionModule.ControlMode ordinals. It is the only array created at its
     * declaration; the other eight are created inside the static block, just before their own
     * entries are written.
     */
    static final int[] $SwitchMap$com$solrovia$playfi$speaker$SessionModule$ScreenMode = new int[SessionModule.ControlMode.values().length];
    /**
     * Declared without a value. Because the field is static final, Java requires the static block
     * to assign it exactly once, and this happens before any entry is written.
     */
    static final int[] $SwitchMap$com$solrovia$playfi$sdk$controller$PlaybackInfo$State;
    static final int[] $SwitchMap$com$solrovia$playfi$sdk$controller$SpeakerDevice$Compatibility;
    /**
     * Indexed by SessionModule.SolroviaCommand ordinals. Its length follows that enum at run time,
     * so constants that are not listed here still have a slot, and that slot holds 0.
     */
    static final int[] $SwitchMap$com$solrovia$playfi$speaker$SessionModule$Command;
    static final int[] $SwitchMap$com$solrovia$playfi$sdk$controller$SpeakerDevice$VolumeControlType;
    /**
     * Indexed by ControlResult ordinals; it carries both the succeed and failed outcomes of each
     * listed action as separate numbers.
     */
    static final int[] $SwitchMap$com$solrovia$playfi$sdk$controller$CommandState;
    /**
     * Indexed by ControllerEvent ordinals; 0 marks any event that is not listed in the static
     * block.
     */
    static final int[] $SwitchMap$com$solrovia$playfi$sdk$controller$SessionEvent;
    static final int[] $SwitchMap$com$solrovia$playfi$speaker$SessionModule$State;
    /**
     * Indexed by PlaySessionType ordinals, which makes it the last table the static block fills.
     */
    static final int[] $SwitchMap$com$solrovia$playfi$sdk$controller$SessionType;

    static {
        // A separate try around each write means a NoSuchFieldError for one missing constant is
        // swallowed without skipping the writes after it. If CONTROL_STATE were missing,
        // EDIT_STATE would still get 2.
        try {
            // Example: if CONTROL_STATE has ordinal 0, slot 0 becomes 1, so looking up that mode
            // gives case 1. Any other ControlMode reads 0.
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$ScreenMode[SessionModule.ControlMode.CONTROL_STATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$ScreenMode[SessionModule.ControlMode.EDIT_STATE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Allocated right before its four entries are written. Since the length comes from
        // values() at run time, an enum with extra constants still fits, and the extra slots read
        // 0.
        $SwitchMap$com$solrovia$playfi$sdk$controller$PlaybackInfo$State = new int[PlayFiSession.PlaybackState.values().length];
        try {
            // PAUSED gets 1 because it is listed first here, not because of its own ordinal. Every
            // value in these tables follows listing order, not enum order.
            $SwitchMap$com$solrovia$playfi$sdk$controller$PlaybackInfo$State[PlayFiSession.PlaybackState.PAUSED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$PlaybackInfo$State[PlayFiSession.PlaybackState.NOT_PLAYING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$PlaybackInfo$State[PlayFiSession.PlaybackState.PLAYING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            // UNKNOWN gets its own value, 4, so a lookup can tell it apart from a state that was
            // never listed, which reads 0.
            $SwitchMap$com$solrovia$playfi$sdk$controller$PlaybackInfo$State[PlayFiSession.PlaybackState.UNKNOWN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Only two incompatibility states are listed, numbered 1 and 2. Every other
        // CompatibilityState reads 0, so it falls to whatever default branch the caller provides.
        $SwitchMap$com$solrovia$playfi$sdk$controller$SpeakerDevice$Compatibility = new int[PlayFiDevice2.CompatibilityState.values().length];
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SpeakerDevice$Compatibility[PlayFiDevice2.CompatibilityState.INCOMPATIBLE_SDK_NEEDS_UPDATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SpeakerDevice$Compatibility[PlayFiDevice2.CompatibilityState.INCOMPATIBLE_DEVICE_NO_LONGER_SUPPORTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Thirteen commands are numbered 1 to 13 in listing order. Example: SOLROVIA_PAIR_COMMAND
        // is the third entry, so its ordinal slot holds 3 wherever it sits in the enum.
        $SwitchMap$com$solrovia$playfi$speaker$SessionModule$Command = new int[SessionModule.SolroviaCommand.values().length];
        try {
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$Command[SessionModule.SolroviaCommand.SOLROVIA_UNPAIR_COMMAND.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$Command[SessionModule.SolroviaCommand.SOLROVIA_STOP_REDISTRIBUTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$Command[SessionModule.SolroviaCommand.SOLROVIA_PAIR_COMMAND.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            // SOLROVIA_LINK_COMMAND (4) and SOLROVIA_UNLINK_COMMAND (7) are apart in the
            // numbering. Nothing here pairs a command with its opposite; each one is just its own
            // case key.
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$Command[SessionModule.SolroviaCommand.SOLROVIA_LINK_COMMAND.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$Command[SessionModule.SolroviaCommand.SOLROVIA_LINK_SPEAKER_SELECTION.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$Command[SessionModule.SolroviaCommand.SOLROVIA_UNLINK_SPEAKER_SELECTION.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$Command[SessionModule.SolroviaCommand.SOLROVIA_UNLINK_COMMAND.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$Command[SessionModule.SolroviaCommand.SOLROVIA_STOP_REMOTE_SESSION_COMMAND.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            // SOLROVIA_PAIR_COMMAND_WITHOUT_CANCEL gets 9, not SOLROVIA_PAIR_COMMAND's 3, so the
            // two pairing variants resolve to different cases.
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$Command[SessionModule.SolroviaCommand.SOLROVIA_PAIR_COMMAND_WITHOUT_CANCEL.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            // The remote link and unlink commands (10 and 11) are numbered apart from the local
            // ones (4 and 7), so each variant keeps its own case.
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$Command[SessionModule.SolroviaCommand.SOLROVIA_REMOTE_LINK_COMMAND.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$Command[SessionModule.SolroviaCommand.SOLROVIA_REMOTE_UNLINK_COMMAND.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$Command[SessionModule.SolroviaCommand.SOLROVIA_MULTIROOM_SOURCE_SPEAKER_COMMAND.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$Command[SessionModule.SolroviaCommand.SOLROVIA_MULTIROOM_DESTINATION_SPEAKER_COMMAND.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        // STEP, NONE and ABSOLUTE map to 1, 2 and 3. NONE still gets a nonzero value, which keeps
        // it separate from an unlisted type that reads 0.
        $SwitchMap$com$solrovia$playfi$sdk$controller$SpeakerDevice$VolumeControlType = new int[PlayFiDevice2.VolumeControlType.values().length];
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SpeakerDevice$VolumeControlType[PlayFiDevice2.VolumeControlType.STEP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SpeakerDevice$VolumeControlType[PlayFiDevice2.VolumeControlType.NONE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SpeakerDevice$VolumeControlType[PlayFiDevice2.VolumeControlType.ABSOLUTE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Nineteen results are numbered 1 to 19. The succeed and failed outcomes of one action get
        // different numbers: for example, STATE_RTC_PLAY_SUCCEED is 3 and STATE_RTC_PLAY_FAILED is
        // 10.
        $SwitchMap$com$solrovia$playfi$sdk$controller$CommandState = new int[ControlResult.values().length];
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$CommandState[ControlResult.STATE_REDISTRIBUTION_STOP_SUCCEED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$CommandState[ControlResult.STATE_REDISTRIBUTION_STOP_FAILED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            // The RTC success results run from 3 to 8 and the matching failures from 9 to 14, but
            // in a different order. For example, pause succeeds as 4 and fails as 9, while play
            // succeeds as 3 and fails as 10.
            $SwitchMap$com$solrovia$playfi$sdk$controller$CommandState[ControlResult.STATE_RTC_PLAY_SUCCEED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$CommandState[ControlResult.STATE_RTC_PAUSE_SUCCEED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$CommandState[ControlResult.STATE_RTC_NEXT_TRACK_SUCCEED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$CommandState[ControlResult.STATE_RTC_PREVIOUS_TRACK_SUCCEED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$CommandState[ControlResult.STATE_RTC_REPEAT_SUCCEED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$CommandState[ControlResult.STATE_RTC_SHUFFLE_SUCCEED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$CommandState[ControlResult.STATE_RTC_PAUSE_FAILED.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$CommandState[ControlResult.STATE_RTC_PLAY_FAILED.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$CommandState[ControlResult.STATE_RTC_NEXT_TRACK_FAILED.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$CommandState[ControlResult.STATE_RTC_PREVIOUS_TRACK_FAILED.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$CommandState[ControlResult.STATE_RTC_REPEAT_FAILED.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$CommandState[ControlResult.STATE_RTC_SHUFFLE_FAILED.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            // The TV multiroom results take 15 to 19, after all the RTC entries, and in this group
            // each failure sits next to its success.
            $SwitchMap$com$solrovia$playfi$sdk$controller$CommandState[ControlResult.STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_SUCCEED.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$CommandState[ControlResult.STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_FAILED.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$CommandState[ControlResult.STATE_TV_MULTIROOM_CONNECT_FAILED.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$CommandState[ControlResult.STATE_TV_MULTIROOM_CONNECT_SUCCEED.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            // Only the failed side of disconnect is listed, so any other ControlResult, including
            // an unlisted disconnect outcome, reads 0.
            $SwitchMap$com$solrovia$playfi$sdk$controller$CommandState[ControlResult.STATE_TV_MULTIROOM_DISCONNECT_FAILED.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        // Seventeen controller events are numbered 1 to 17. They are written into a fresh array
        // sized by ControllerEvent.values().length.
        $SwitchMap$com$solrovia$playfi$sdk$controller$SessionEvent = new int[ControllerEvent.values().length];
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionEvent[ControllerEvent.COMMUNICATION_LOST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionEvent[ControllerEvent.POWER_OFF.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionEvent[ControllerEvent.STATE_UNPAIRED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            // TAKEN_OVER_MCU (4) and TAKEN_OVER (5) get separate values, so a lookup can tell the
            // two takeover events apart.
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionEvent[ControllerEvent.TAKEN_OVER_MCU.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionEvent[ControllerEvent.TAKEN_OVER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionEvent[ControllerEvent.REDISTRIBUTION_STOPPED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionEvent[ControllerEvent.STATE_PAIRED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            // The redistribution channel-switch results (8 and 9) and the start results (10 and
            // 11) each list success before failure, with consecutive numbers.
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionEvent[ControllerEvent.STATE_REDISTRIBUTION_CHANNEL_SWITCH_SUCCEED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionEvent[ControllerEvent.STATE_REDISTRIBUTION_CHANNEL_SWITCH_FAILED.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionEvent[ControllerEvent.STATE_REDISTRIBUTION_START_SUCCEED.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionEvent[ControllerEvent.STATE_REDISTRIBUTION_START_FAILED.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionEvent[ControllerEvent.LINK_ATTEMPT_COMPLETE.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionEvent[ControllerEvent.LINKED_DEVICE_TAKE_OVER.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionEvent[ControllerEvent.UNLINK_ATTEMPT_COMPLETE.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            // NETWORK_HAS_CHANGED, SET_DEVICE_NAME and FOUND_DEVICES take the last three numbers,
            // 15 to 17.
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionEvent[ControllerEvent.NETWORK_HAS_CHANGED.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionEvent[ControllerEvent.SET_DEVICE_NAME.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionEvent[ControllerEvent.FOUND_DEVICES.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        // Fourteen progress states are numbered 1 to 14 in listing order. That order mixes the
        // in-progress states with the selection states, so the numbers say nothing about which
        // kind a state is.
        $SwitchMap$com$solrovia$playfi$speaker$SessionModule$State = new int[SessionModule.ProgressState.values().length];
        try {
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$State[SessionModule.ProgressState.PAIRING_IN_PROGRESS_STATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$State[SessionModule.ProgressState.INPUT_CHANNEL_SELECTION_STATE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$State[SessionModule.ProgressState.LINKED_SPEAKER_SELECTION_STATE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$State[SessionModule.ProgressState.INPUT_CHANNEL_SWITCH_IN_PROGRESS_STATE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$State[SessionModule.ProgressState.LINK_UNLINK_IN_PROGRESS_STATE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$State[SessionModule.ProgressState.START_REDISTRIBUTION_IN_PROGRESS_STATE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$State[SessionModule.ProgressState.INPUT_SOURCE_SET_PROGRESS_STATE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            // The selection states for primary, source and destination speakers get 8, 10 and 12.
            // The input-source selection and fetch states sit between them at 9 and 11.
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$State[SessionModule.ProgressState.PRIMARY_SPEAKER_SELECTION_STATE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$State[SessionModule.ProgressState.INPUT_SOURCE_SELECTION_STATE.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$State[SessionModule.ProgressState.SOURCE_SPEAKER_SELECTION_STATE.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$State[SessionModule.ProgressState.INPUT_SOURCE_FETCH_PROGRESS_STATE.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$State[SessionModule.ProgressState.DESTINATION_SPEAKER_SELECTION_STATE.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            // WAITING_STATE and LISTENING_STATE close the list at 13 and 14. A ProgressState that
            // is added later reads 0 until a line for it is added here.
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$State[SessionModule.ProgressState.WAITING_STATE.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$speaker$SessionModule$State[SessionModule.ProgressState.LISTENING_STATE.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        // Thirteen session types are numbered 1 to 13. Each one is written in its own try, like
        // the other tables, so a type missing at run time only loses its own slot.
        $SwitchMap$com$solrovia$playfi$sdk$controller$SessionType = new int[PlaySessionType.values().length];
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionType[PlaySessionType.PLAYFI_SPOTIFY_SESSION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionType[PlaySessionType.PLAYFI_REDISTRIBUTION_SESSION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionType[PlaySessionType.PLAYFI_REMOTE_VOLUME_SESSION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionType[PlaySessionType.PLAYFI_ALEXA_AVS_SESSION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionType[PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionType[PlaySessionType.PLAYFI_TV_MULTIROOM_SESSION.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionType[PlaySessionType.PLAYFI_DIRECT_STREAM_SESSION.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionType[PlaySessionType.PLAYFI_EXTERNAL_SOURCE_SESSION.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionType[PlaySessionType.PLAYFI_WINDOWS_VIDEO_SESSION.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionType[PlaySessionType.PLAYFI_QPLAY_DMR_SESSION.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            // PLAYFI_DMR_SESSION (11) is numbered apart from PLAYFI_QPLAY_DMR_SESSION (10), so the
            // two DMR variants resolve to different cases.
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionType[PlaySessionType.PLAYFI_DMR_SESSION.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionType[PlaySessionType.PLAYFI_AIRPLAY2_SESSION.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            // This is the last write. Once the block finishes, all nine arrays are allocated, and
            // every ordinal not written above holds 0.
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionType[PlaySessionType.PLAYFI_GOOGLE_CAST_SESSION.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
    }
}
