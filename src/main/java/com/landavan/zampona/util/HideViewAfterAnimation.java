/*
 * Listens to an animation and makes the given view invisible when the animation ends. Start and
 * repeat events are ignored.
 */
package com.landavan.zampona.util;

import android.view.View;
import android.view.animation.Animation;

public class HideViewAfterAnimation implements Animation.AnimationListener {
	
	private final View recordingPane;
	
	public HideViewAfterAnimation(View recordingPane) {
		this.recordingPane = recordingPane;
	}

	@Override
	public void onAnimationEnd(Animation anim) {
		// INVISIBLE hides the view but keeps its space in the layout, unlike GONE.
		recordingPane.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation anim) {
	}

	@Override
	public void onAnimationStart(Animation anim) {
	}

}
