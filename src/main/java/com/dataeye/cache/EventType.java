/*
 * Lists the event categories the agent can record, from network changes and crashes to account,
 * item, virtual currency, mission and monitor events.
 */
package com.dataeye.cache;

public enum EventType {
    NetworkChange, Crash, Act, Login, Relogin, Resume, Pause, Logout, Account, Item, VirtualCurrency, Mission, Monitor, Event, TimeTrick
}
