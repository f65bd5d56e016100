/*
 * One-shot event backed by a latch with a count of one: once signalEvent runs, the event stays
 * signaled and every wait returns at once.
 */
package com.mibetro.common.utils.concurrent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class WaitableEvent implements Waitable {
	/**
	 * Shared instance that is already signaled, for callers that need a Waitable with nothing to
	 * wait for.
	 */
	public static final WaitableEvent SIGNALED = createSignaled();

	private static WaitableEvent createSignaled() {
		final WaitableEvent res = new WaitableEvent();
		res.signalEvent();
		return res;
	}

	private final CountDownLatch _countDownLatch = new CountDownLatch(1);

	public boolean isSignaled() {
		synchronized (_countDownLatch) {
			return _countDownLatch.getCount() == 0;
		}
	}

	public void signalEvent() {
		synchronized (_countDownLatch) {
			if (_countDownLatch.getCount() > 0) {
				_countDownLatch.countDown();
			}
		}
	}

	public void await() throws InterruptedException {
		_countDownLatch.await();
	}

	/**
	 * Returns false if the timeout passes before the event is signaled.
	 */
	public boolean await(final long timeoutMillis) throws InterruptedException {
		return _countDownLatch.await(timeoutMillis, TimeUnit.MILLISECONDS);
	}
}
