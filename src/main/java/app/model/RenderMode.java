/*
 * Names two rendering modes, blender and video texture, as plain constants.
 */
package app.model;

public enum RenderMode {
    BLENDER,
    VIDEO_TEXTURE
}
