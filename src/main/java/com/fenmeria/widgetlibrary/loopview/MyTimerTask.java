/*
 * Per-tick step that scrolls LoopView to targetIndex. The first run turns the index difference
 * into a pixel distance. Each run then moves 10 pixels toward it, or just the remainder when that
 * is less, and redraws. Once less than one pixel remains, it posts scroll-finished.
 */
package com.fenmeria.widgetlibrary.loopview;

import java.util.Timer;
import java.util.TimerTask;

final class MyTimerTask extends TimerTask {
	final LoopView loopView;
	final int targetIndex;
	final Timer timer;
	float remainingDistance;
	float velocity;

	MyTimerTask(LoopView loopview, int targetIndex, Timer timer) {
		this.loopView = loopview;
		this.targetIndex = targetIndex;
		this.timer = timer;
		velocity = 0.0F;
		remainingDistance = Integer.MAX_VALUE;
	}

	@Override
	public final void run() {
		if (remainingDistance == Integer.MAX_VALUE) {
			remainingDistance = (targetIndex - LoopView.getCurrentIndex(loopView)) * loopView.lineSpacingMultiplier * loopView.itemTextHeight;
			if (targetIndex > LoopView.getCurrentIndex(loopView))
				velocity = -1000F;
			else
				velocity = 1000F;
		}
		if (Math.abs(remainingDistance) < 1.0F) {
			timer.cancel();
			loopView.handler.sendEmptyMessage(2000);
			return;
		}
		float s = (velocity * 10F) / 1000F;
		int dy;
		// For example, with 25.5 remaining, two steps of 10 leave 5.5, the truncated last step of
		// 5 leaves 0.5, and the next run stops.
		if (Math.abs(remainingDistance) < Math.abs(s))
			dy = (int) -remainingDistance;
		else
			dy = (int) s;
		loopView.totalScrollY -= dy;
		remainingDistance += dy;
		loopView.handler.sendEmptyMessage(1000);
	}
}
