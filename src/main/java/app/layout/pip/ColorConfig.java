/*
 * Plain holder of a public mode int, 0 by default, and a public four-int colors array with fixed
 * defaults.
 */
package app.layout.pip;

public class ColorConfig {
    public int mode = 0;
    public int[] colors= new int[]{20, 120, 255, 120};
}
