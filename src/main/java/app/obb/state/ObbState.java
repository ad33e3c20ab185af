/*
 * Static strings shared by the whole process, each empty until it is set, so they outlive any one
 * activity.
 */
package app.obb.state;

/**
 * The OBB paths that the launcher finds and TMNativeActivity hands to the engine.
 */
public class ObbState {
    public static String mainPath = "";
    public static String patchPath = "";
    public static String mountOption = "";
}
