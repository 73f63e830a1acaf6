/*
 * A mutable width and height pair; both fields start at zero.
 */
package com.quatero.hedumeeting.util;

public class PHSize {
    public int w = 0;
    public int h = 0;
}
