/*
 * Chooses the icon, status text and display flags for one speaker in a list. A public
 * getIconDrawable overload merges caller rule overrides onto either the all-on map or, when the
 * device sits in the given zone, the zone default map; it then asks the controller for the
 * device's input source and calls resolveStatus. That method walks update, input-source and
 * receiver checks in a fixed priority order and falls back to resolveDefaultIcon and its room-name
 * matching. Text and flags return through the caller's StringBuilder and AtomicBoolean arguments,
 * after which the drawable is loaded and, if flagged, tinted.
 */
package com.solrovia.playfi.speaker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.DeviceRole;
import com.solrovia.playfi.sdk.controller.InputSource;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SpeakerIconResolver
{

  /**
   * Six color resource ids in index order 0 to 5; publicIconColorIds wraps this same list
   * read-only, so callers can index it but not change it.
   */
  private static final List<Integer> iconColorIds;
  public static final List<Integer> publicIconColorIds;

  static
  {
    List<Integer> tmp = new ArrayList<Integer>();
    tmp.add( R.color.modular_icon_color_0 );
    tmp.add( R.color.modular_icon_color_1 );
    tmp.add( R.color.modular_icon_color_2 );
    tmp.add( R.color.modular_icon_color_3 );
    tmp.add( R.color.modular_icon_color_4 );
    tmp.add( R.color.modular_icon_color_5 );
    iconColorIds = tmp;
    publicIconColorIds = Collections.unmodifiableList( iconColorIds );
  }

  /**
   * Each value switches one check in resolveStatus or resolveDefaultIcon on or off through the
   * Boolean rule map passed down from getIconDrawable.
   */
  public static enum ListItemRule
  {
    LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE,
    LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE,
    LIST_ITEM_MCU_UPDATE_RULE,
    LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE,
    LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE,
    LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE,
    LIST_ITEM_SPOTIFY_RULE,
    LIST_ITEM_BLUETOOTH_RULE,
    LIST_ITEM_PAIRED_RULE,
    LIST_ITEM_LINKED_RULE,
    LIST_ITEM_LINE_IN_RULE,
    LIST_ITEM_EXTERNAL_SOURCE_RULE,
    LIST_ITEM_NAME_BASED_RULE,
    LIST_ITEM_STEREO_RULE,
    LIST_ITEM_STEREO_MISSING_SPEAKER_RULE,
    LIST_ITEM_DEFAULT_RULE,
    LIST_ITEM_REAR_CHANNEL_RULE,
    LIST_ITEM_IN_UPDATE_RULE,
    LIST_ITEM_TV_MULTIROOM_RULE
  }

  private static final Map<ListItemRule, Boolean> allRulesOn;
  private static final Map<ListItemRule, Boolean> defaultRulesOn;

  static
  {
    allRulesOn = new HashMap<ListItemRule, Boolean>();
    defaultRulesOn = new HashMap<ListItemRule, Boolean>();
    // Every rule gets a key in both maps, and getIconDrawable copies one of them in full before
    // overlaying caller entries, so the unboxing rules.get calls in resolveStatus find a key for
    // every rule.
    for ( ListItemRule rule : ListItemRule.values() )
    {
      allRulesOn.put( rule, true );
      defaultRulesOn.put( rule, false );
    }
    // devices in the zone only get the name, stereo and default icons
    defaultRulesOn.put( ListItemRule.LIST_ITEM_NAME_BASED_RULE, true );
    defaultRulesOn.put( ListItemRule.LIST_ITEM_STEREO_RULE, true );
    defaultRulesOn.put( ListItemRule.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, true );
    defaultRulesOn.put( ListItemRule.LIST_ITEM_DEFAULT_RULE, true );
  }

  /**
   * These initializers run after the static block above in textual order, so the wrapped maps
   * already exist and are filled; moving them above it would wrap null.
   */
  public static final Map<ListItemRule, Boolean> publicAllRules = Collections.unmodifiableMap( allRulesOn );
  public static final Map<ListItemRule, Boolean> publicDefaultRules = Collections.unmodifiableMap( defaultRulesOn );

  private final Context context;
  private final PlayFiController controller;
  /**
   * Kept as an instance field because resolveStatus calls canUseDevice on it, while the other rule
   * checks go through static ApplicationSingleton methods.
   */
  private final ApplicationSingleton speakerRules;

  /**
   * Localized room names read once in the constructor; iconForName matches a device name against
   * them by substring.
   */
  private final String bathroomName;
  private final String bedroomName;
  private final String diningRoomName;
  private final String entryHallName;
  private final String familyRoomName;
  private final String garageName;
  private final String gardenName;
  private final String guestRoomName;
  private final String hallwayName;
  private final String kitchenName;
  private final String libraryName;
  private final String livingRoomName;
  private final String masterBedroomName;
  private final String nurseryName;
  private final String officeName;
  private final String patioName;
  private final String poolName;
  private final String porchName;
  private final String portableName;

  /**
   * All strings are fetched from the given context's resources here, so they stay fixed for the
   * life of this resolver even if resources change later.
   */
  public SpeakerIconResolver( Context context )
  {
    Resources res = context.getResources();
    bathroomName = res.getString( R.string.Rename_Default_Bathroom );
    bedroomName = res.getString( R.string.Rename_Default_Bedroom );
    diningRoomName = res.getString( R.string.Rename_Default_Dining_Room );
    entryHallName = res.getString( R.string.Rename_Default_Entry_Hall );
    familyRoomName = res.getString( R.string.Rename_Default_Family_Room );
    garageName = res.getString( R.string.Rename_Default_Garage );
    gardenName = res.getString( R.string.Rename_Default_Garden );
    guestRoomName = res.getString( R.string.Rename_Default_Guest_Room );
    hallwayName = res.getString( R.string.Rename_Default_Hallway );
    kitchenName = res.getString( R.string.Rename_Default_Kitchen );
    libraryName = res.getString( R.string.Rename_Default_Library );
    livingRoomName = res.getString( R.string.Rename_Default_Living_Room );
    masterBedroomName = res.getString( R.string.Rename_Default_Master_Bedroom );
    nurseryName = res.getString( R.string.Rename_Default_Nursery );
    officeName = res.getString( R.string.Rename_Default_Office );
    patioName = res.getString( R.string.Rename_Default_Patio );
    poolName = res.getString( R.string.Rename_Default_Pool );
    porchName = res.getString( R.string.Rename_Default_Porch );
    portableName = res.getString( R.string.Rename_Default_Portable );
    controller = PlayFiController.getInstance();
    this.context = context;
    speakerRules = ApplicationSingleton.getInstance();
  }

  /**
   * Returns a drawable id, or -1 when no rule picks one; -1 also marks "not decided yet", so each
   * later stage runs only while icon is still -1. Output arguments may be null and are written
   * only at the end.
   */
  private int resolveStatus( PlayFiDevice2 device, InputSource status, AtomicBoolean bold, AtomicBoolean italic, StringBuilder outputMessage, AtomicBoolean showX, AtomicBoolean showUpDownArrows, Map<ListItemRule, Boolean> rules )
  {
    Resources res = context.getResources();
    int icon = -1;
    String message = "";
    boolean isItalic = false;
    boolean isTinted = false;
    boolean shouldShowX = false;
    boolean shouldShowUpDown = false;
    // Checked first, so a speaker matching this rule shows the blocking icon and skips every
    // update stage below.
    if ( rules.get( ListItemRule.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE ) && ApplicationSingleton.isSpeakerReady( device ) )
    {
      icon = R.drawable.modular_icon_speaker_in_use_blocking;
      message = res.getString( R.string.Unplug_mini_jack_to_use );
      isItalic = true;
      shouldShowX = true;
      shouldShowUpDown = true;
    }
    // Computed before the icon check because both the MCU branch and the later stages read these
    // two results.
    boolean noLongerSupported = rules.get( ListItemRule.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE ) && ApplicationSingleton.isNoLongerSupported( device );
    boolean hasMandatoryUpdate = rules.get( ListItemRule.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE ) && ApplicationSingleton.isMandatoryUpdate( device );
    if ( icon == -1 )
    {
      boolean showMCUUpdateIcon = rules.get( ListItemRule.LIST_ITEM_MCU_UPDATE_RULE );
      // Worked counts: with a mandatory update or no-longer-supported state, numUpdates becomes 2
      // and the "required" plural is used; otherwise it is 1, or 2 when an optional update is also
      // pending, with the "available" plural.
      if ( showMCUUpdateIcon && speakerRules.canUseDevice( device ) )
      {
        boolean hasCapricaUpdate = rules.get( ListItemRule.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE ) && UpdateManager.getInstance().getUpdateStatus( device ) == UpdateStatus.UPDATE;
        int aplurals = R.plurals.Updates_Available;
        int numUpdates = 1;
        if ( !hasMandatoryUpdate && !noLongerSupported )
        {
          numUpdates += hasCapricaUpdate ? 1 : 0;
        }
        else
        {
          aplurals = R.plurals.Updates_Required;
          numUpdates += 1;
          isItalic = true;
          shouldShowX = true;
          shouldShowUpDown = true;
        }
        // numUpdates is passed both as the quantity that picks the plural form and as the format
        // argument shown in the text.
        message = res.getQuantityString( aplurals, numUpdates, numUpdates );
        icon = R.drawable.modular_icon_speaker_update_mcu;
        isItalic = true;
      }
      else
      {
        boolean updateAvailable = rules.get( ListItemRule.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE ) && UpdateManager.getInstance().getUpdateStatus( device ) == UpdateStatus.UPDATE;
        if ( updateAvailable )
        {
          message = res.getQuantityString( R.plurals.Updates_Available, 1, 1 );
          icon = R.drawable.modular_icon_speaker_update;
          isItalic = true;
        }
      }
    }
    // Reached only when the MCU branch did not run and no optional update was found, so
    // no-longer-supported gets a single required update.
    if ( icon == -1 && noLongerSupported )
    {
      message = res.getQuantityString( R.plurals.Updates_Required, 1, 1 );
      icon = R.drawable.modular_icon_speaker_update;
      isItalic = true;
      shouldShowX = true;
      shouldShowUpDown = true;
    }
    // The surround-disband text takes precedence over the plain required-update text when both
    // conditions hold.
    if ( icon == -1 && rules.get( ListItemRule.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE ) )
    {
      boolean caprica = false;
      if ( ApplicationSingleton.isUpdateAvailable( device ) )
      {
        message = res.getString( R.string.Disband_Surround_To_Update );
        caprica = true;
      }
      if ( !caprica && hasMandatoryUpdate )
      {
        message = res.getQuantityString( R.plurals.Updates_Required, 1, 1 );
        caprica = true;
      }
      if ( caprica )
      {
        icon = R.drawable.modular_icon_speaker_update;
        isItalic = true;
        shouldShowX = true;
        shouldShowUpDown = true;
      }
    }
    // An in-progress update replaces whatever icon an earlier stage chose; when no icon was chosen
    // yet, the IN_UPDATE case of the switch below applies instead.
    if ( icon != -1 && status == InputSource.IN_UPDATE && rules.get( ListItemRule.LIST_ITEM_IN_UPDATE_RULE ) )
    {
      message = res.getString( R.string.Update_In_Progress );
      icon = R.drawable.modular_icon_speaker_update_in_progress;
      isItalic = true;
      shouldShowX = true;
      shouldShowUpDown = false;
    }
    // Statuses not listed here, or whose rule is off, leave icon at -1 and fall through to the
    // device's own icon.
    if ( icon == -1 )
    {
      switch ( status )
      {
        case PAIRED:
          if ( rules.get( ListItemRule.LIST_ITEM_PAIRED_RULE ) )
          {
            icon = R.drawable.modular_icon_speaker_in_use_available;
          }
          break;
        case LINKED:
          if ( rules.get( ListItemRule.LIST_ITEM_LINKED_RULE ) )
          {
            icon = R.drawable.modular_icon_speaker_in_use_available;
          }
          break;
        case BLUETOOTH:
          if ( rules.get( ListItemRule.LIST_ITEM_BLUETOOTH_RULE ) )
          {
            icon = R.drawable.modular_icon_speaker_in_use_bluetooth;
          }
          break;
        case LINE_IN_ACTIVE:
          if ( rules.get( ListItemRule.LIST_ITEM_LINE_IN_RULE ) )
          {
            icon = R.drawable.modular_icon_speaker_in_use_line_in;
          }
          break;
        case LINE_IN_PAIRED:
          if ( rules.get( ListItemRule.LIST_ITEM_LINE_IN_RULE ) )
          {
            message = res.getString( R.string.Setting_Change_In_Progress );
            icon = R.drawable.modular_icon_speaker_in_use_line_in;
            isItalic = true;
            shouldShowX = true;
            shouldShowUpDown = false;
          }
          break;
        case SPOTIFY:
          if ( rules.get( ListItemRule.LIST_ITEM_SPOTIFY_RULE ) )
          {
            message = res.getString( R.string.In_Use_By_Spotify );
            icon = R.drawable.modular_icon_speaker_in_use_blocking;
            isItalic = true;
          }
          break;
        case REAR_CHANNEL_ACTIVE:
          if ( rules.get( ListItemRule.LIST_ITEM_REAR_CHANNEL_RULE ) )
          {
            // Rear-channel active is the only status here that sets isTinted, so its surround icon
            // gets the dynamic color.
            message = status.getLabel();
            icon = R.drawable.modular_icon_surround_sound;
            isTinted = true;
          }
          break;
        case REAR_CHANNEL_PAIRED:
          if ( rules.get( ListItemRule.LIST_ITEM_REAR_CHANNEL_RULE ) )
          {
            message = res.getString( R.string.Setting_Change_In_Progress );
            icon = R.drawable.modular_icon_surround_sound;
            isItalic = true;
            shouldShowX = true;
            shouldShowUpDown = false;
          }
          break;
        case EXTERNAL_SOURCE:
          // Sets only a message and leaves icon at -1, so the default icon below is still chosen
          // and this label survives unless that default comes back italic.
          if ( rules.get( ListItemRule.LIST_ITEM_EXTERNAL_SOURCE_RULE ) )
          {
            message = status.getLabel();
          }
          break;
        case IN_UPDATE:
          if ( rules.get( ListItemRule.LIST_ITEM_IN_UPDATE_RULE ) )
          {
            message = res.getString( R.string.Update_In_Progress );
            icon = R.drawable.modular_icon_speaker_update_in_progress;
            isItalic = true;
            shouldShowX = true;
            shouldShowUpDown = false;
          }
          break;
        case TV_MULTIROOM_ACTIVE:
          if ( rules.get( ListItemRule.LIST_ITEM_TV_MULTIROOM_RULE ) )
          {
            message = status.getLabel();
            icon = R.drawable.modular_icon_tv_multiroom;
          }
          break;
      }
    }
    if ( icon == -1 )
    {
      // no status icon, fall back to the device's own icon
      AtomicBoolean defaultBold = new AtomicBoolean( false );
      AtomicBoolean defaultItalic = new AtomicBoolean( false );
      StringBuilder builder = new StringBuilder();
      icon = resolveDefaultIcon( device, defaultBold, defaultItalic, builder, rules );
      // The default's isDevice result becomes the tint flag, and its message replaces the current
      // one only when it is italic, i.e. a missing stereo side.
      isTinted = defaultBold.get();
      isItalic = defaultItalic.get();
      if ( isItalic )
      {
        message = builder.toString();
      }
    }
    // The line-out hint applies only when no italic text exists yet and the source is inactive; it
    // also turns tinting off.
    if ( rules.get( ListItemRule.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE ) && !isItalic && !status.isActive() && device.getDeviceRole() == DeviceRole.RECEIVER )
    {
      message = res.getString( R.string.Connect_line_out );
      isItalic = true;
      isTinted = false;
    }

    // Covers a status icon chosen above with no italic text: the missing-side text is added while
    // the status icon is kept.
    if ( !isItalic && rules.get( ListItemRule.LIST_ITEM_STEREO_RULE ) )
    {
      if ( rules.get( ListItemRule.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE ) )
      {
        List<String> stereos = device.getPairedNames();
        // Only exactly one paired name counts as a missing partner; zero or two names skip the
        // check.
        boolean singleSpeaker = ( stereos.size() == 1 );
        if ( singleSpeaker )
        {
          String peerName = stereos.get( 0 );
          // Stereo sides other than left or right leave the message and flags unchanged.
          switch ( device.getStereoSide( peerName ) )
          {
            case STEREO_LEFT:
              message = res.getString( R.string.Missing_Right );
              isItalic = true;
              break;
            case STEREO_RIGHT:
              message = res.getString( R.string.Missing_Left );
              isItalic = true;
              break;
          }
        }
      }
    }

    if ( bold != null )
    {
      bold.set( isTinted );
    }
    if ( italic != null )
    {
      italic.set( isItalic );
    }
    if ( showX != null )
    {
      showX.set( shouldShowX );
    }
    if ( showUpDownArrows != null )
    {
      showUpDownArrows.set( shouldShowUpDown );
    }
    // Appends rather than replaces; getIconDrawable clears the builder beforehand so earlier text
    // does not accumulate.
    if ( outputMessage != null )
    {
      outputMessage.append( message );
    }
    return icon;
  }

  /**
   * Returns the icon of the first room name contained in the device name, case-sensitively, or -1
   * for a null or unmatched name. Order matters: master bedroom is tested before bedroom so that,
   * where the former contains the latter, the more specific icon wins.
   */
  private int iconForName( PlayFiDevice2 device )
  {
    int icon = -1;
    String name = device.getName();
    if ( name != null )
    {
      if ( name.contains( bathroomName ) )
      {
        icon = R.drawable.modular_icon_speaker_bathroom;
      }
      else if ( name.contains( masterBedroomName ) )
      {
        icon = R.drawable.modular_icon_speaker_master_bedroom;
      }
      else if ( name.contains( bedroomName ) )
      {
        icon = R.drawable.modular_icon_speaker_bedroom;
      }
      else if ( name.contains( kitchenName ) )
      {
        icon = R.drawable.modular_icon_speaker_kitchen;
      }
      else if ( name.contains( livingRoomName ) )
      {
        icon = R.drawable.modular_icon_speaker_living_room;
      }
      else if ( name.contains( officeName ) )
      {
        icon = R.drawable.modular_icon_speaker_office;
      }
      else if ( name.contains( diningRoomName ) )
      {
        icon = R.drawable.modular_icon_speaker_dining_room;
      }
      else if ( name.contains( entryHallName ) )
      {
        icon = R.drawable.modular_icon_speaker_entry_hall;
      }
      else if ( name.contains( familyRoomName ) )
      {
        icon = R.drawable.modular_icon_speaker_family_room;
      }
      else if ( name.contains( garageName ) )
      {
        icon = R.drawable.modular_icon_speaker_garage;
      }
      else if ( name.contains( gardenName ) )
      {
        icon = R.drawable.modular_icon_speaker_garden;
      }
      else if ( name.contains( guestRoomName ) )
      {
        icon = R.drawable.modular_icon_speaker_guest_room;
      }
      else if ( name.contains( hallwayName ) )
      {
        icon = R.drawable.modular_icon_speaker_hallway;
      }
      else if ( name.contains( libraryName ) )
      {
        icon = R.drawable.modular_icon_speaker_library;
      }
      else if ( name.contains( nurseryName ) )
      {
        icon = R.drawable.modular_icon_speaker_nursery;
      }
      else if ( name.contains( patioName ) )
      {
        icon = R.drawable.modular_icon_speaker_patio;
      }
      else if ( name.contains( poolName ) )
      {
        icon = R.drawable.modular_icon_speaker_pool;
      }
      else if ( name.contains( porchName ) )
      {
        icon = R.drawable.modular_icon_speaker_porch;
      }
      else if ( name.contains( portableName ) )
      {
        icon = R.drawable.modular_icon_speaker_portable;
      }
    }
    return icon;
  }

  /**
   * Later rules overwrite earlier ones: TV or custom icon, then a name match, then a stereo pair
   * icon. isDevice must be non-null and reports whether the result should be tinted. Returns -1
   * only when the default rule is off, the name does not match and the device is not a stereo
   * pair.
   */
  private int resolveDefaultIcon( PlayFiDevice2 device, AtomicBoolean isDevice, AtomicBoolean italic, StringBuilder outputMessage, Map<ListItemRule, Boolean> rules )
  {
    Resources res = context.getResources();
    int icon = -1;
    isDevice.set( false );
    boolean isItalic = false;
    String message = "";
    if ( rules.get( ListItemRule.LIST_ITEM_DEFAULT_RULE ) )
    {
      icon = device.isTvDevice() ? tvIcon() : customNameIcon();
      isDevice.set( true );
    }
    if ( rules.get( ListItemRule.LIST_ITEM_NAME_BASED_RULE ) )
    {
      int iicon = iconForName( device );
      if ( iicon != -1 )
      {
        icon = iicon;
        isDevice.set( true );
      }
    }
    if ( rules.get( ListItemRule.LIST_ITEM_STEREO_RULE ) )
    {
      // Only STEREO_PAIRED_DEVICES is handled; every other device type keeps the icon chosen
      // above.
      switch ( device.getDeviceType() )
      {
        case STEREO_PAIRED_DEVICES:
          icon = R.drawable.modular_icon_speaker_stereo_pair;
          isDevice.set( true );
          if ( rules.get( ListItemRule.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE ) )
          {
            List<String> stereos = device.getPairedNames();
            boolean singleSpeaker = ( stereos.size() == 1 );
            if ( singleSpeaker )
            {
              String peerName = stereos.get( 0 );
              switch ( device.getStereoSide( peerName ) )
              {
                case STEREO_LEFT:
                  icon = R.drawable.modular_icon_speaker_stereo_pair_missing_right;
                  isItalic = true;
                  message = res.getString( R.string.Missing_Right );
                  // A missing-side pair icon is not tinted, so isDevice is cleared after the
                  // earlier stages set it.
                  isDevice.set( false );
                  break;
                case STEREO_RIGHT:
                  icon = R.drawable.modular_icon_speaker_stereo_pair_missing_left;
                  isItalic = true;
                  message = res.getString( R.string.Missing_Left );
                  isDevice.set( false );
                  break;
              }
            }
          }
          break;
      }
    }
    if ( italic != null )
    {
      italic.set( isItalic );
    }
    if ( outputMessage != null )
    {
      outputMessage.append( message );
    }
    return icon;

  }

  /**
   * Uses every rule and no zone, so the zone default map is never consulted.
   */
  public Drawable getIconDrawable( PlayFiDevice2 device, int dynamicColorId, AtomicBoolean tinted, AtomicBoolean italic, StringBuilder outputMessage, AtomicBoolean showX, AtomicBoolean showUpDownArrows )
  {
    return getIconDrawable( device, dynamicColorId, tinted, italic, outputMessage, showX, showUpDownArrows, publicAllRules );
  }

  public Drawable getIconDrawable( PlayFiDevice2 device, int dynamicColorId, AtomicBoolean tinted, AtomicBoolean italic, StringBuilder outputMessage, AtomicBoolean showX, AtomicBoolean showUpDownArrows, Map<ListItemRule, Boolean> rules )
  {
    // Passing a null zone makes the in-zone branch unreachable, so only the given rules are merged
    // onto the all-on map.
    return getIconDrawable( device, dynamicColorId, tinted, italic, outputMessage, showX, showUpDownArrows, null, rules, publicDefaultRules );
  }

  public Drawable getIconDrawable( PlayFiDevice2 device, int dynamicColorId, AtomicBoolean tinted, AtomicBoolean italic, StringBuilder outputMessage, AtomicBoolean showX, AtomicBoolean showUpDownArrows, Zone zoneToApplyRulesFor )
  {
    return getIconDrawable( device, dynamicColorId, tinted, italic, outputMessage, showX, showUpDownArrows, zoneToApplyRulesFor, publicAllRules, publicDefaultRules );
  }

  /**
   * Whenever an icon is found, tinted.get() is called, so tinted must be non-null on that path;
   * the other output arguments may be null. Returns null when no rule yields an icon.
   */
  public Drawable getIconDrawable( PlayFiDevice2 device, int dynamicColorId, AtomicBoolean tinted, AtomicBoolean italic, StringBuilder outputMessage, AtomicBoolean showX, AtomicBoolean showUpDownArrows, Zone zoneToApplyRulesFor, Map<ListItemRule, Boolean> rules, Map<ListItemRule, Boolean> rulesIfInZone )
  {
    if ( outputMessage != null )
    {
      // The message is cleared because resolveStatus appends to it.
      outputMessage.setLength( 0 );
    }
    if ( italic != null )
    {
      italic.set( false );
    }
    if ( showX != null )
    {
      showX.set( false );
    }
    if ( showUpDownArrows != null )
    {
      showUpDownArrows.set( false );
    }

    Map<ListItemRule, Boolean> finalRules = new HashMap<>();
    // Inside the zone, only the name, stereo, missing-speaker and default rules start on;
    // elsewhere, all rules do. Caller entries then override by key. The identity check skips the
    // copy when the caller passed the same public map. Example: outside a zone, rules
    // {SPOTIFY_RULE=false} yields every rule on except Spotify.
    boolean applyRulesInZone = zoneToApplyRulesFor != null && controller.hasDeviceInZone( device, zoneToApplyRulesFor );
    if ( applyRulesInZone )
    {
      finalRules.putAll( publicDefaultRules );
      if ( rulesIfInZone != publicDefaultRules )
      {
        for ( Map.Entry<ListItemRule, Boolean> entry : rulesIfInZone.entrySet() )
        {
          finalRules.put( entry.getKey(), entry.getValue() );
        }
      }
    }
    else
    {
      finalRules.putAll( publicAllRules );
      if ( rules != publicAllRules )
      {
        for ( Map.Entry<ListItemRule, Boolean> entry : rules.entrySet() )
        {
          finalRules.put( entry.getKey(), entry.getValue() );
        }
      }
    }

    InputSource status = controller.getInputSource( device );
    int icon = resolveStatus( device, status, tinted, italic, outputMessage, showX, showUpDownArrows, finalRules );
    if ( icon != -1 )
    {
      // Tinting uses the color resource dynamicColorId; untinted icons are loaded as they are.
      if ( tinted.get() )
      {
        Drawable drawable = ContextCompat.getDrawable( context, icon );
        int color = ContextCompat.getColor( context, dynamicColorId );
        drawable = ThemeUtils.tintDrawable( drawable, color );
        return drawable;
      }
      else
      {
        return ContextCompat.getDrawable( context, icon );
      }
    }
    return null;
  }

  private int customNameIcon()
  {
    return R.drawable.modular_icon_speaker_custom_name ;
  }

  private int tvIcon()
  {
    return R.drawable.modular_icon_speaker_tv;
  }

}
