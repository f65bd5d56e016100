/*
 * Combines several waitables into one that is signaled only when every part is; with no parts it
 * counts as signaled at once. The timed wait shares one time budget across the parts and waits on
 * them in order.
 */
package com.mibetro.common.utils.concurrent;

import com.mibetro.common.Log;

import java.util.List;

public class JoinedWaitable implements Waitable {
	private static final String TAG = JoinedWaitable.class.getSimpleName();

	private final Waitable[] _waitables;

	public JoinedWaitable(Waitable... waitables) {
		_waitables = waitables;
	}

	public JoinedWaitable(List<? extends Waitable> waitables) {
		this(waitables.toArray(new Waitable[waitables.size()]));
	}

	@Override
	public boolean isSignaled() {
		for (Waitable waitable : _waitables) {
			if (!waitable.isSignaled())
				return false;
		}
		return true;
	}

	@Override
	public void await() throws InterruptedException {
		for (Waitable waitable : _waitables) {
			waitable.await();
		}
	}

	@Override
	public boolean await(long timeoutMillis) throws InterruptedException {
		final long startTimeNanos = System.nanoTime();
		// Each part gets only what is left of the budget; for example, a 1000 ms timeout with a
		// first part that takes 300 ms leaves 700 ms for the second.
		long restTimeout = timeoutMillis;
		for (Waitable waitable : _waitables) {
			if (!waitable.await(restTimeout)) {
				return false;
			}
			long curTimeNanos = System.nanoTime();
			if (curTimeNanos < startTimeNanos) {
			    Log.e(TAG, "Cur time " + curTimeNanos + " is less than start time " + startTimeNanos);
			    return false;
			}
			restTimeout = timeoutMillis - (curTimeNanos - startTimeNanos) / 1000000;
			// Once the budget is spent, the remaining parts are not awaited; the result is whether
			// all of them are already signaled.
			if (restTimeout <= 0) {
			    boolean res = isSignaled();
			    Log.i(TAG, "Timeout is out " + timeoutMillis + ". Check if already signaled: " + res);
			    return res;
			}
		}
		return true;
	}
}
