package com.quatero.hedumeeting.ui.call;

/**
 * Roster Member-info Management
 *
 */
public class RosterListManager{
}
