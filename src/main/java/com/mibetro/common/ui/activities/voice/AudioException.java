/*
 * Checked exception carrying a message, and optionally a cause, for recording and playback
 * failures.
 */
package com.mibetro.common.ui.activities.voice;

class AudioException extends Exception {

	AudioException(String detailMessage) {
		super(detailMessage);
	}

	AudioException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
