/*
 * Defines the integer codes for the animation kinds, passed around as a render type. DAE and
 * SingleTextureAnimKenburns share the value 0, and the codes jump from 5 to 9.
 */
package io.zentevan.opengl;

/**
 * All different implemented types of animation that you can use
 *
 */
public class AnimationKind {
	public static final int DAE = 0;
	/**
	 * Equal to DAE, so a render type of 0 cannot tell these two kinds apart.
	 */
	public static final int SingleTextureAnimKenburns = 0;
	public static final int SingleTextureAnimZigZag = 1;
	public static final int SingleTextureAnimHorizontalRotation = 2;
	public static final int SingleTextureAnimVerticalRotation = 3;
	public static final int SingleTextureAnimRotation = 4;
	public static final int SingleTextureAnimRotationZoomin = 5;
	public static final int DoubleTextureAnimBlendInOut = 9;
	public static final int DoubleTextureAnimBlendOutIn = 10;
	public static final int DoubleTextureAnimBlendOut = 11;
	public static final int DoubleTextureAnimBlendIn = 12;

}
