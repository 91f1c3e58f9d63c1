/*
 * Static native entry points for sending numbered events, optionally with an int or a string
 * array.
 */
package net.galnorex.jni;

public class NativeBridge {
    public static native void eventCallback(int event);
    public static native void eventCallback(int event, int buttonId);
    public static native void eventCallback(int event, String[] debugString);
}
