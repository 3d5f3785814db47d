package com.torrorex.leto;

/**
 * Facts about the machine the host app runs on.
 */
public class IpUtils {
    /**
     * True when the JVM runs on Windows, read from the "os.name" system property.
     */
    public static boolean isOSWindows() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }
}
