/*
 * Declares an empty class in this package with no members.
 */
package app.audio;

public class AudioStub {
}
