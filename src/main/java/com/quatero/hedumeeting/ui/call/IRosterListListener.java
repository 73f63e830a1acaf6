/*
 * Callbacks for roster changes; participants are keyed by uri and carry an id and audio and video
 * mute states.
 */
package com.quatero.hedumeeting.ui.call;

/**
 * Interface of the Roster List.
 */
public interface IRosterListListener {

  void addParticipant(String uri, String id, boolean audioMuted, boolean videoMuted);

  void updateParticipant(String uri, String id, boolean audioMuted, boolean videoMuted);

  void removeParticipant(String uri);
}
