/*
 * Holds process-wide static fields for a width, a height, several strings and image bytes, which
 * start as zero or null.
 */
package com.zaltetec.master.Camera;

public class StaticData {
    
    public static int width = 0;
    public static int height = 0;
    public static String data = null;
    public static String result = null;
    public static String count = null;
    public static String opt = null;
    public static byte[] image = null;
    
}
