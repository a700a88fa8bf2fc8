package org.opencv.android;

/*
 * Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader), which openpnp's desktop
 * OpenCV jar (org.openpnp:opencv) lacks. initDebug loads openpnp's bundled native library once
 * and tells whether that worked.
 */
public class OpenCVLoader {

    private static Boolean loaded;

    public static synchronized boolean initDebug() {
        if (loaded == null) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable e) {
                loaded = false;
            }
        }
        return loaded;
    }
}
