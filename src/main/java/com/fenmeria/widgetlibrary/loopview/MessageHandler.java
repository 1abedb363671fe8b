/*
 * Runs LoopView work on this handler's looper for the timer tasks: what 1000 redraws, 2000
 * finishes a scroll and 3000 notifies item selection.
 */
package com.fenmeria.widgetlibrary.loopview;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
	final LoopView loopView;

	MessageHandler(LoopView loopview) {
		this.loopView = loopview;
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.what == 1000)
			loopView.invalidate();
		if (message.what == 2000)
			LoopView.onScrollFinished(loopView);
		else if (message.what == 3000)
			loopView.notifyItemSelected();
		super.handleMessage(message);
	}
}
