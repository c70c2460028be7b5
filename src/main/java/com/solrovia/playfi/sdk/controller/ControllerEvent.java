package com.solrovia.playfi.sdk.controller;

/**
 * Representation of the event types reported by the controller.
 */
public enum ControllerEvent {

	/**
	 * Follows a successful device discovery request. Indicates that devices on the network have been discovered and
	 * readings can now be taken.
	 *
	 * <br><br>The event listener for this event is called with three parameters. Parameter 1 is an event type enum that
	 * takes the value of the current event. Parameter 2 is only used when no devices were found, and delivers a string
	 * message indicating what kind of authentication error has occurred. Parameter 3 is unused.
	 */
	FOUND_DEVICES,

	/**
	 * Follows a request to pair two PlayFi devices together.
	 *
	 * <br><br>The event listener for this event is called with three parameters. Parameter 1 is an event type enum that
	 * takes the value of the current event. Parameters 2 and 3 are unused.
	 */
	STATE_PAIRED,

	/**
	 * Follows a request to unpair a pair a device.
	 *
	 * <br><br>The event listener for this event is called with three parameters. Parameter 1 is an event type enum that
	 * takes the value of the current event. Parameter 2 is unused. Parameter 3 is the device name of the device that
	 * attempted to unpair the device.
	 */
	STATE_UNPAIRED,

	/**
	 * Automatically follows a change in network topology.
	 * <br><br>Represents the state where the system has detected that the network topology has changed. This is typically triggered
	 * automatically, for example when a new device is added, or a device changes from paired to linked pairing state.
	 * <br><br>Event as parameter 1. Parameter 2 is unused. Parameter 3 is the zone ID of the zone that has changed.
	 */
	NETWORK_HAS_CHANGED,

	/**
	 * Automatically follows a change in the Received Signal Strength Indication in any device the network.
	 * This is a type of change in network topology.
	 * <br><br>Represents the state where the system has detected that one (or more) of the devices in the network has a significant
	 * change in the RSSI value.
	 * <br><br>The event listener is called with one parameter. The parameter is the event type enum that takes on the value of the
	 * current event.
	 */
	RSSI_HAS_CHANGED,

	/**
	 * Follows an attempt to link two PlayFi devices together.
	 *
	 * <br><br>The event listener for this event is called with three parameters. Parameter 1 is an event type enum that
	 * takes the value of the current event. Parameter 2 is only used when an error occurred, and delivers a string
	 * message indicating what kind of error has occurred. Parameter 3 is unused.
	 */
	LINK_ATTEMPT_COMPLETE,

	/**
	 * Follows an attempt to unlink two PlayFi devices together.
	 *
	 * <br><br>The event listener for this event is called with three parameters. Parameter 1 is an event type enum that
	 * takes the value of the current event. Parameter 2 is only used when an error occurred, and delivers a string
	 * message indicating what kind of error has occurred. Parameter 3 is unused.
	 */
	UNLINK_ATTEMPT_COMPLETE,

	/**
	 * Indicates that a volume change in the PlayFi system has been registered.
	 *
	 * <br><br>The event listener for this event is called with three parameters. Parameter 1 is an event type enum that
	 * takes the value of the current event. Parameter 2 is unused. Parameter 3 is the zone ID of the zone in which the
	 * manual change occurred.
	 */
	MANUAL_VOLUME_CHANGE,

	/**
	 * Indicates that the device has been manually turned off. Follows the user manually turning off power to a PlayFi
	 * device while the PlayFi application is running. Indicates when updates in device-specific power state are needed.
	 *
	 * <br><br>The event listener for this event is called with three parameters. Parameter 1 is an event type enum that
	 * takes the value of the current event. Parameter 2 is the Device ID of the device turned off. Parameter 3 is the
	 * user friendly name of the device turned off.
	 */
	POWER_OFF,

	/**
	 * Follows the connected device being taken over by another controller.
	 *
	 * <br><br>The event listener for this event is called with three parameters. Parameter 1 is an event type enum that
	 * takes the value of the current event. Parameter 2 is unused. Parameter 3 is the name of the device that issued
	 * the take over command.
	 */
	TAKEN_OVER,

	/**
	 * Indicates that an auxiliary input has been plugged in.
	 */
	AUXIN_PLUGGED_IN,

	/**
	 * Indicates that an auxiliary input has been removed.
	 */
	AUXIN_REMOVED,

	/**
	 * Indicates that a speaker or network error has occurred Parameter 2 gives more information about the type of error
	 * that has occurred.
	 *
	 * <br><br>The event listener for this event is called with three parameters. Parameter 1 is an event type enum that
	 * takes the value of the current event. Parameter 2 is only used when an error occurred, and delivers a string
	 * message indicating what kind of error has occurred. Parameter 3 is unused.
	 */
	COMMUNICATION_LOST,

	/**
	 * Indicates that the {@link PlayFiSingleton} has started a reconnect request to reconnect to the currently connected device.
	 *
	 * <br><br>The event listener is called with one parameter. Parameter 1 is an event type enum that takes on the value of the
	 * current event.
	 */
	RECONNECT_STARTED,

	/**
	 * Indicates that a request to unpair a device was received from another device.
	 *
	 * <br><br>The event listener for this event is called with three parameters. Parameter 1 is an event type enum that
	 * takes the value of the current event. Parameter 2 is unused. Parameter 3 is the device ID of the device that paired
	 * to the connected device.
	 */
	LINKED_DEVICE_TAKE_OVER,

	/**
	 * Follows a request to rename a single device.
	 *
	 * <br><br>The event listener for this event is called with three parameters. Parameter 1 is an event type enum that
	 * takes the value of the current event. Parameter 2 is unused. Parameter 3 is the new custom name of the device if
	 * the name was changed.
	 */
	SET_DEVICE_NAME,

	/**
	 * Indicates that a change in the volume of the PlayFi system has been requested by the PlayFi
	 * music system.
	 *
	 * <br><br>The event listener for this event is called with three parameters. Parameter 1 is an event type enum that
	 * takes the value of the current event. Parameter 2 is unused. Parameter 3 is unused.
	 *
	 * @deprecated
	 */
	@Deprecated
	VOLUME_REQUEST_SENT,

	/**
	 * Indicates that a PlayFi device has started the process of redistribution.
	 *
	 * <br><br>The event listener for this event is called with three parameters. Parameter 1 is an event type enum that
	 * takes the value of the current event. Parameter 2 is only used when an error occurred, and delivers a string
	 * message indicating what kind of error has occurred. Parameter 3 is unused.
	 *
	 * @deprecated
	 */
	@Deprecated
	STATE_REDISTRIBUTION_START_SUCCEED,

	/**
	 * Indicates that a PlayFi device has failed at the process of redistribution.
	 *
	 * <br><br>The event listener for this event is called with three parameters. Parameter 1 is an event type enum that
	 * takes the value of the current event. Parameter 2 is only used when an error occurred, and delivers a string
	 * message indicating what kind of error has occurred. Parameter 3 is unused.
	 *
	 * @deprecated
	 */
	@Deprecated
	STATE_REDISTRIBUTION_START_FAILED,

	/**
	 * Reports a successful attempt to switch to a specified redistribution channel, after having turned on
	 * redistribution. Redistribution must first be turned on before this can return true.
	 *
	 * <br><br>The event listener for this event is called with three parameters. Parameter 1 is an event type enum that
	 * takes the value of the current event. Parameter 2 is only used when an error occurred, and delivers a string
	 * message indicating what kind of error has occurred. Parameter 3 is unused.
	 *
	 * @deprecated
	 */
	@Deprecated
	STATE_REDISTRIBUTION_CHANNEL_SWITCH_SUCCEED,

	/**
	 * Reports a failed attempt to switch to a specified redistribution channel, after having turned on
	 * redistribution. Redistribution must first be turned on before this can return true.
	 *
	 * <br><br>The event listener for this event is called with three parameters. Parameter 1 is an event type enum that
	 * takes the value of the current event. Parameter 2 is only used when an error occurred, and delivers a string
	 * message indicating what kind of error has occurred. Parameter 3 is unused.
	 *
	 * @deprecated
	 */
	@Deprecated
	STATE_REDISTRIBUTION_CHANNEL_SWITCH_FAILED,

	/**
	 * Notification that the redistribution process has stopped.
	 *
	 * <br><br>The event listener for this event is called with three parameters. Parameter 1 is an event type enum that
	 * takes the value of the current event. Parameter 2 is only used when an error occurred, and delivers a string
	 * message indicating what kind of error has occurred. Parameter 3 is unused.
	 *
	 * @deprecated
	 */
	@Deprecated
	REDISTRIBUTION_STOPPED,

	/**
	 * Follows a block taken over (device ID supplied) from the PlayFiSingleton class, which blocks that other device
	 * from communicating with the current device.
	 *
	 * <br><br>The event listener for this event is called with three parameters. Parameter 1 is an event type enum that
	 * takes the value of the current event. Parameter 2 is unused. Parameter 3 is the name of the device that issued
	 * the take over command.
	 *
	 * @deprecated
	 */
	@Deprecated
	TAKEN_OVER_MCU,


	/**
	 * Reports a successful attempt to reconnect rear channel speakers.
	 *
	 * <br><br>The event listener for this event is called with three parameters. Parameter 1 is an event type enum that
	 * takes the value of the current event. Parameter 2 is used when a pair was active and restored a new connection.
	 * Parameter 3 is unused.
	 *
	 * @deprecated
	 */
	@Deprecated
	STATE_REAR_CHANNEL_CONNECT_REAR_RESTORED,

	/**
	 * Reports a successful attempt to start a new rear channel speaker connection.
	 *
	 * <br><br>The event listener for this event is called with three parameters. Parameter 1 is an event type enum that
	 * takes the value of the current event. Parameter 2 is only used when an error occurred, and delivers a string
	 * message indicating what kind of error has occurred. Parameter 3 is unused.
	 *
	 * @deprecated
	 */
	@Deprecated
	STATE_REAR_CHANNEL_CONNECT_SUCCEED,

	/**
	 * Reports a failed attempt to start a new rear channel connection.
	 *
	 * <br><br>The event listener for this event is called with three parameters. Parameter 1 is an event type enum that
	 * takes the value of the current event. Parameter 2 is only used when an error occurred, and delivers a string
	 * message indicating what kind of error has occurred. Parameter 3 is unused.
	 *
	 * @deprecated
	 */
	@Deprecated
	STATE_REAR_CHANNEL_CONNECT_FAILED,

	/**
	 * Reports a successful attempt to disconnect rear channel speakers.
	 *
	 * <br><br>The event listener for this event is called with three parameters. Parameter 1 is an event type enum that
	 * takes the value of the current event. Parameter 2 is unused. Parameter 3 is unused.
	 *
	 * @deprecated
	 */
	@Deprecated
	STATE_REAR_CHANNEL_DELETE_SUCCEED,

	/**
	 * Reports a failed attempt to disconnect rear channel speakers.
	 *
	 * <br><br>The event listener for this event is called with three parameters. Parameter 1 is an event type enum that
	 * takes the value of the current event. Parameter 2 is unused. Parameter 3 is unused.
	 *
	 * @deprecated
	 */
	@Deprecated
	STATE_REAR_CHANNEL_DELETE_FAILED
}
