/*
 * Builds horizontal slide animations measured in parent widths and starts them on views. FORWARD
 * slides the old view out to the left while the new one enters from the right, and GOBACK mirrors
 * this. The public methods pick animations by direction and delegate to private factories, each of
 * which makes a TranslateAnimation with the given duration.
 */
package com.lornevo.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimTool {

	/**
	 * Default duration in milliseconds for the overloads that take no duration.
	 */
	public final static int ANIMATION_DURATION = 50;

	public enum AnimationDirection {
		FORWARD, GOBACK
	}

	/**
	 * Play flipper animation on the two views. Default animation duration is
	 * <code>ANIMATION_DURATION</code>. You may specific with another
	 * <code>flipperAnimation</code> API.
	 * 
	 * @param c
	 *            context
	 * @param direction
	 *            FORWARD/GOBACK
	 * @param newView
	 *            view animated in
	 * @param oldView
	 *            view animated out
	 */
	public static void fliperAnimation(Context c,AnimationDirection direction,View newView,View oldView) {
		// Only supplies the default duration; all the work happens in the overload below.
		flipperAnimation(c, direction, newView, oldView, ANIMATION_DURATION);
	}

	/**
	 * Play flipper animation on the two views.
	 * 
	 * @param c
	 *            context
	 * @param direction
	 *            FORWARD/GOBACK
	 * @param newView
	 *            view animated in
	 * @param oldView
	 *            view animated out
	 * @param duration
	 *            animation duration, in millisecond
	 */
	public static void flipperAnimation(Context c,AnimationDirection direction,
			View newView, View oldView ,int duration) {
		Animation inAnim = null;
		Animation outAnim = null;

		// The factories install an AccelerateInterpolator, which is replaced here by
		// SineInterpolator. The paired flip therefore eases with a sine curve, while single-view
		// animate keeps acceleration.
		switch (direction) {
		case FORWARD:
			outAnim = outToLeftAnimation(duration);
			outAnim.setInterpolator(new SineInterpolator());
			inAnim = inFromRightAnimation(duration);
			inAnim.setInterpolator(new SineInterpolator());
			break;
		case GOBACK:
			outAnim = outToRightAnimation(duration);
			outAnim.setInterpolator(new SineInterpolator());
			inAnim = inFromLeftAnimation(duration);
			inAnim.setInterpolator(new SineInterpolator());
			break;
		}

		// Both animations are built, but they start only when both views exist; if either view is
		// null, neither one plays.
		if(oldView!=null&&newView !=null){
			oldView.startAnimation(outAnim);
			newView.startAnimation(inAnim);
		}
	}

	public static void animate(AnimationDirection direction, View view) {
		animate(direction, view, ANIMATION_DURATION);
	}
	
	/**
	 * Plays only an incoming slide: from the right for FORWARD, from the left for GOBACK.
	 */
	public static void animate(AnimationDirection direction, View view, int duration) {
		Animation anim = null;
		switch (direction) {
		case FORWARD:
			anim = inFromRightAnimation(duration);
			break;
		case GOBACK:
			anim = inFromLeftAnimation(duration);
			break;
		}
		// A null view is skipped silently.
		if(view !=null)
		view.startAnimation(anim);
	}
	/**
	 * X moves from +1.0 parent width to 0 while Y stays at 0. With a 1080 px parent, the view
	 * starts 1080 px to the right and ends in place.
	 */
	private static Animation inFromRightAnimation(int duration) {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);
		inFromRight.setDuration(duration);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/**
	 * Moves from its own position to one parent width right, ending off the right edge.
	 */
	private static Animation outToRightAnimation(int duration) {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f, 
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);

		outtoRight.setDuration(duration);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	/**
	 * Moves from its own position to one parent width left, ending off the left edge.
	 */
	private static Animation outToLeftAnimation(int duration) {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, 
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);

		outtoLeft.setDuration(duration);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * Starts one parent width to the left and ends in place.
	 */
	private static Animation inFromLeftAnimation(int duration) {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		inFromLeft.setDuration(duration);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}
}
