package io.zentevan.opengl;

/**
 * The animation's own data, passed with RenderInfo to the native renderer (MLOpengl.init).
 */
public class AnimationInfo {
}
