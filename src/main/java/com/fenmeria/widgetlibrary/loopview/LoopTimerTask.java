/*
 * Per-tick step of a fling on LoopView. The first run clamps the initial velocity to ±2000. Each
 * run moves totalScrollY by speed/100 pixels, eases speed 20 toward zero and asks the handler to
 * redraw. Once the absolute speed is at most 20, it cancels its timer and posts the
 * scroll-finished message.
 */
package com.fenmeria.widgetlibrary.loopview;

import java.util.Timer;
import java.util.TimerTask;

final class LoopTimerTask extends TimerTask {
	final LoopView loopView;
	final float initialVelocity;
	final Timer timer;

	float speed;

	LoopTimerTask(LoopView loopview, float initialVelocity, Timer timer) {
		this.loopView = loopview;
		this.initialVelocity = initialVelocity;
		this.timer = timer;

		// Integer.MAX_VALUE marks speed as not yet set from initialVelocity.
		speed = Integer.MAX_VALUE;
	}

	@Override
	public final void run() {
		float deltaTime = 20F;
		if (speed == Integer.MAX_VALUE) {
			if (Math.abs(initialVelocity) > 2000F) {
				if (initialVelocity > 0.0F) {
					speed = 2000F;
				} else {
					speed = -2000F;
				}
			} else {
				speed = initialVelocity;
			}
		}

		if (Math.abs(speed) >= 0.0F && Math.abs(speed) <= 20F) {
			timer.cancel();
			loopView.handler.sendEmptyMessage(2000);
			return;
		}
		int dy = (int) ((speed * 10F) / 1000F);
		loopView.totalScrollY -= dy;
		if (!loopView.isLoop) {
			// Without looping, reaching either end clamps the scroll there and sets speed to ±40;
			// the easing below cuts that to ±20, so the next run stops.
			if (loopView.totalScrollY <= (int) ((-loopView.positon) * (loopView.lineSpacingMultiplier * loopView.itemTextHeight))) {
				speed = 40F;
				loopView.totalScrollY = (int) ((-loopView.positon) * (loopView.lineSpacingMultiplier * loopView.itemTextHeight));
			} else if (loopView.totalScrollY >= (int) ((loopView.arrayList.size() - 1 - loopView.positon) * (loopView.lineSpacingMultiplier * loopView.itemTextHeight))) {
				loopView.totalScrollY = (int) ((loopView.arrayList.size() - 1 - loopView.positon) * (loopView.lineSpacingMultiplier * loopView.itemTextHeight));
				speed = -40F;
			}
		}
		if (speed < 0.0F)
			speed += deltaTime;
		else
			speed -= deltaTime;
		loopView.handler.sendEmptyMessage(1000);
	}
}
