/*
 * The three kinds of media device: camera, microphone and speaker.
 */
package com.poly.polyrtcsdk.data;

public enum SDKMediaDevType {
    Camera,
    Microphone,
    Speaker;
    private SDKMediaDevType() {
    }
}
