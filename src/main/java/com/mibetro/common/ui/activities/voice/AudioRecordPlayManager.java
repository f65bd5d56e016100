/*
 * Drives one WAV recording and its playback through the State machine, and reports each change and
 * each asynchronous error to a single listener. startRecording creates a temporary file on
 * external storage and a WavRecorder. pauseRecording stops the recorder and stores the length.
 * startPlayback drops the recorder and prepares a MediaPlayer on the same file, seeking to the
 * saved position. A screen-dim wake lock is taken when recording or playback starts and released
 * when it stops. Position comes from the player on API 23 and later, and from
 * PlayerPositionAccumulator's elapsed-time estimate before that. Calls in the wrong state within
 * 500 ms of a state change are logged and ignored instead of throwing.
 */
package com.mibetro.common.ui.activities.voice;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Log;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.MibetroBundleable;
import com.mibetro.common.utils.AndroidVersion;
import com.mibetro.corrigonet.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Pretty complex state machine for audio record and playback. Must handle
 * multiple events coming from Android framework, so complexity is justified.
 *
 */
public class AudioRecordPlayManager implements MibetroBundleable {
	private final static String TAG = AudioRecordPlayManager.class.getSimpleName();

	private final static String STATE_KEY = "state";
	private final static String FILE_PATH_KEY = "filePath";
	private final static String RECORD_DURATION_KEY = "recordDuration";
	private final static String MEDIA_PLAYER_PROGRESS_KEY = "mediaPlayerProgress";
	private final static String PLAYER_POSITION_KEY = "playerPositionAccumulator";

	/**
	 * Prefix and suffix handed to File.createTempFile, which puts a generated part between them.
	 */
	final static String FILE_PREFIX = "recording_";
	final static String FILE_SUFFIX = ".wav";

	/**
	 * State of the manager that responds to user actions.
	 */
	public enum State {
		EMPTY, // Initial state, can be changed to recording on record button
		RECORDING, // Allowed transitions are - pause, record error, max record
        // length
		RECORDING_PAUSED, // Allowed transitions are - ok, delete, resume
        // recording
		PLAYING, // can be paused
		PLAYBACK_PAUSED; // can be resumed or exited

		/**
		 * True in the states where a recording exists and the recorder is not running.
		 */
		public boolean showPlayUI() {
			boolean result;
			switch (this) {
				case RECORDING_PAUSED:
				case PLAYING:
				case PLAYBACK_PAUSED:
					result = true;
					break;
				default:
					result = false;
					break;
			}
			return result;
		}

		/**
		 * True only in the two paused states, where neither the recorder nor the player is
		 * running.
		 */
		public boolean canSaveData() {
			boolean result;
			switch (this) {
				case RECORDING_PAUSED:
				case PLAYBACK_PAUSED:
					result = true;
					break;
				default:
					result = false;
					break;
			}
			return result;
		}

		/**
		 * writeStateToBundle and startRecording refuse to run while this is true.
		 */
		public boolean isInProgress() {
			boolean result;
			switch (this) {
				case PLAYING:
				case RECORDING:
					result = true;
					break;
				default:
					result = false;
					break;
			}
			return result;
		}
	}

	public static interface OnStateChangedListener {
		void onStateChanged(AudioRecordPlayManager param,
                            AudioRecordPlayManager.State newState);

		void onAsynchronousError(AudioRecordPlayManager param,
                                 AudioException aox);
	}

	private State _state = State.EMPTY;
	private long _lastStateChange = 0; // To catch multiple clicks on buttons
	private OnStateChangedListener _onStateChangedListener = null;

	private File _recordTempFile = null;
	private WavRecorder _recorder = null;
	private MediaPlayer _player = null;
	/**
	 * Saved playback position. A newly created player seeks to it, and on API 23 and later it is
	 * the position reported when no player exists.
	 */
	private int _playerPositionMillis = 0;
	/**
	 * Length stored at each pause; getRecordLengthInMillis falls back to it once the recorder has
	 * been released.
	 */
	private int _recordDurationMillis = 0;
	private final PlayerPositionAccumulator _playerPositionAccumulator = new PlayerPositionAccumulator();
	private final Context _context;
	private final int _maxDurationSeconds;
	private final PowerManager.WakeLock _wakeLock;

	public AudioRecordPlayManager(Context context, int maxDurationSeconds) {
		_context = context;
		_maxDurationSeconds = maxDurationSeconds;

		// Acquired in onBeforeStartRecordingOrPlay and released in onBeforeStopRecordingOrPlay, so
		// the screen stays on, dimmed, while audio runs.
		_wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MibetroVoiceRecorder");
	}

	@Override
	public void writeStateToBundle(BundleWriter bw) {
		// Only EMPTY or paused states get past this check, and the file path is written
		// unconditionally, so a recording file must also exist.
		if (_state.isInProgress())
			throw new IllegalStateException("Can't save in progress state " + _state);
		bw.putString(FILE_PATH_KEY, _recordTempFile.getAbsolutePath());
		bw.putSerializable(STATE_KEY, _state);
		bw.putInt(RECORD_DURATION_KEY, _recordDurationMillis);
		bw.putInt(MEDIA_PLAYER_PROGRESS_KEY, getPlayerPositionMillis());
		bw.writeMibetroBundleableState(PLAYER_POSITION_KEY, _playerPositionAccumulator);
	}

	@Override
	public void readStateFromBundle(BundleReader br) {
		// Neither the recorder nor the player is recreated here; the next startPlayback builds a
		// player and seeks to the restored position.
		_state = (State) br.getSerializable(STATE_KEY);
		_recordTempFile = new File(br.getString(FILE_PATH_KEY));
		_recordDurationMillis = br.getInt(RECORD_DURATION_KEY);
		_playerPositionMillis = br.getInt(MEDIA_PLAYER_PROGRESS_KEY);
		br.readMibetroBundleableState(PLAYER_POSITION_KEY, _playerPositionAccumulator);
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		_onStateChangedListener = listener;
	}

	public State getState() {
		return _state;
	}

	public boolean isEmptyRecord() {
		return getRecordLengthInMillis() == 0;
	}

	/**
	 * @return Length of recorded or being recorded audio, or 0 if no recording
	 *         has started.
     * TODO: Not thread-safe
	 */
	public int getRecordLengthInMillis() {
		// While a recorder exists its live length is returned; after release, the length stored at
		// the last pause is returned.
		return (_recorder != null) ? _recorder.getRecordLengthInMillis()
				: _recordDurationMillis;
	}

	public BufferedInputStream getRecordedDataStream() throws IOException {
		return new BufferedInputStream(new FileInputStream(_recordTempFile));
	}

	private void releaseRecorder() {
		if (_recorder != null) {
			Log.logMemory(TAG, "Releasing recorder");
            _recorder.release();
            _recorder = null;
		}
	}

	private void releasePlayer() {
		if (_player != null) {
			Log.logMemory(TAG, "Releasing player");
            _player.release();
            _player = null;
		}
	}

	private void deleteRecordFile() {
		if (_recordTempFile != null) {
			Log.i(TAG, "Before deleting file " + _recordTempFile );
			boolean res = _recordTempFile.delete();
			Log.i(TAG, "After deleting file " + _recordTempFile + " result = " + res);
			_recordTempFile = null;
		}
	}

	/**
	 * This should be called by owner when all work with manager is finished.
	 *
	 * @throws AudioException
	 */
	public void release() throws AudioException {
		// The finally block frees the recorder and player and deletes the file even if stopping
		// throws; the listener then hears EMPTY through signalStateChanged rather than setState.
		try {
			ensureStopped();
		} finally {
			releaseRecorder();
			releasePlayer();
			deleteRecordFile();
            if (_wakeLock.isHeld())
                _wakeLock.release();
		}
		signalStateChanged(State.EMPTY);
	}

	private boolean isInCall() {
		AudioManager audioMngr = (AudioManager) _context
				.getSystemService(Context.AUDIO_SERVICE);
		// Android returns IN_COMMUNICATION mode during GTalk call, at
		// least on Galaxy S, though if GTalk is always started I see
		// MODE_NORMAL all the time
		return (audioMngr.getMode() == AudioManager.MODE_IN_CALL) ||
                (audioMngr.getMode() == AudioManager.MODE_IN_COMMUNICATION);
	}

	private File createRecordTmpFileCreated() throws AudioException {
		Log.i(TAG, "Creating new recording file.");
		File sampleDir = Environment.getExternalStorageDirectory();
		boolean canWrite = sampleDir.canWrite();
		if (!canWrite) {
			// Hardcode path to sdcard
			sampleDir = new File("/sdcard/sdcard");
		}
		try {
			File recordFile = File.createTempFile(AudioRecordPlayManager.FILE_PREFIX, AudioRecordPlayManager.FILE_SUFFIX,
					sampleDir);
			Log.i(TAG, "Creating temporary file " + recordFile);
			return recordFile;
		} catch (IOException ix) {
			throw new AudioException(
                    _context.getString(R.string.Cmn_Error_SDCardFailedToCreateFile), ix);
		}
	}

	/**
	 * @param startNew Whether new recording file should be created or continue
	 *        with an existing one.
	 * @throws AudioException
	 */
	public void startRecording(boolean startNew) throws AudioException {
		// The checks run in order (call, mounted storage, free space), and each throws a localized
		// AudioException before anything is released.
		if (_state.isInProgress())
			throw new IllegalStateException("Can't start recording from state "
					+ _state);

		Log.logMemory(TAG, "Starting recording new=" + startNew + " state " + _state);
		if (isInCall()) {
			throw new AudioException(
					_context.getString(R.string.VoiceRecorder_Error_FailedDuringCall));
		}

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			throw new AudioException(
					_context.getString(R.string.Cmn_Error_SDCardUnmounted));
		}

		if (!hasEnoughStorageSpace())
			throw new AudioException(
					_context.getString(R.string.VoiceRecorder_Error_StorageFull));

		// A new recording drops the recorder, player, file and playback position; otherwise the
		// current recorder and file are kept, so the recording continues, and only the player,
		// prepared on the shorter file, is dropped.
		if (startNew) {
			releaseRecorder();
			releasePlayer();
            deleteRecordFile();
			_playerPositionMillis = 0;
		} else {
			releasePlayer();
		}

        // Acquires the wake lock; it is released again if file or recorder creation or start throws.
        onBeforeStartRecordingOrPlay();
        boolean started = false;
        try {

		// The recorder is null for a new recording or after it was released by stopRecording or
		// startPlayback; the kept file is reused when present.
		if (_recorder == null) {
            if (_recordTempFile == null)
    			_recordTempFile = createRecordTmpFileCreated();
			Log.i(TAG, "Creating new recorder");
            _recorder = WavRecorder.getDefaultInstance(_recordTempFile, _maxDurationSeconds, new WavRecorder.StateListener() {
				@Override
				public void onRecodingMaxLengthReached(WavRecorder p_recorder) {
					try {
						AudioRecordPlayManager.this.stopRecording();
						AudioRecordPlayManager.this.setState(State.PLAYBACK_PAUSED);
					} catch (AudioException e) {
						Log.e(TAG, "Failed to stopRecording at max length");
						AudioRecordPlayManager.this.signalInProgressError(e);
					}
				}

				@Override
				public void onAsynchronousRecordingError(WavRecorder p_recorder, AudioException p_ox) {
					AudioRecordPlayManager.this.signalInProgressError(p_ox);
				}
			});
		}
		// Any failure to start releases the recorder, and a RuntimeException is wrapped in an
		// AudioException; the outer finally then releases the wake lock.
		try {
			_recorder.start();
		} catch (AudioException ax) {
			Log.e(TAG, "Failed to start recording", ax);
			releaseRecorder();
			throw ax;
		} catch (RuntimeException rx) {
			releaseRecorder();
			throw new AudioException(
					_context.getString(R.string.VoiceRecorder_Error_InternalRecordingError),
					rx);
		}
		// Set only after a successful start, so the finally releases the wake lock on every
		// failure path.
		started = true;
        } finally {
            if (!started)
                onBeforeStopRecordingOrPlay();
        }
		setState(State.RECORDING);
	}

	public void pauseRecording() throws AudioException {
		Log.logMemory(TAG, "Pausing recording");

		// The wake lock is released first, and setState runs in the finally so the state becomes
		// RECORDING_PAUSED even if stopping throws.
		if (_state == State.RECORDING) {
            onBeforeStopRecordingOrPlay();
			if (_recorder != null) {
				try {
					_recorder.stop();
					// Update duration field for later playback
					_recordDurationMillis = _recorder.getRecordLengthInMillis();
				} finally {
					setState(State.RECORDING_PAUSED);
				}
			}
        } else if (isPossibleMultiClick() && _state == State.RECORDING_PAUSED)
            Log.i(TAG, "Skip duplicated action");
        else
            throw new IllegalStateException("Can't pause recording from state "
                    + _state);
	}

	public void startPlayback() throws AudioException {
		// From RECORDING_PAUSED the recorder is released first; getRecordLengthInMillis then
		// returns the stored duration.
		if (_state == State.RECORDING_PAUSED || _state == State.PLAYBACK_PAUSED) {
            Log.logMemory(TAG, "Starting playback");
			if (_state == State.RECORDING_PAUSED)
				releaseRecorder();

			onBeforeStartRecordingOrPlay();
			// The player is kept across pause and resume and created only when absent. If creation
			// throws, the finally releases the wake lock and the exception propagates.
			if (_player == null) {
				try {
					_player = initMediaPlayer();
				} finally {
					if (_player == null)
						onBeforeStopRecordingOrPlay();
				}
				// The estimated position is set only here, to the saved position the player itself
				// seeks to in initMediaPlayer.
				_playerPositionAccumulator.onSeekTo(_playerPositionMillis);
			}

			// Playback that would start at the end rewinds to 0. With a 5000 ms record whose
			// estimate reads 5000 after completion, the player seeks to 0.
			if (AndroidVersion.isBeforeVersion23()
					? (_playerPositionAccumulator.getCurrentPositionMillis() == getRecordLengthInMillis())
					: isNativePlayerAtTheEnd()) {
				Log.i(TAG, "Seek to start from the end.");
				_player.seekTo(0);
				_playerPositionAccumulator.onSeekTo(0);
			}
			// The estimate's start time is reset just before the player starts, so elapsed time
			// tracks playback.
			_playerPositionAccumulator.onStart();
			_player.start();
			setState(State.PLAYING);
        } else if (isPossibleMultiClick() && _state == State.PLAYING)
            Log.i(TAG, "Skip duplicated action");
		else
			throw new IllegalStateException("Can't start playback from state "
					+ _state);
	}

	/**
	 * Releases the wake lock, pauses, folds the elapsed time into the estimate and saves the
	 * position for any later player; onPlaybackCompletion also calls it.
	 */
	public void pausePlayback() {
		Log.logMemory(TAG, "Pausing playback " + _state);
		if (_state == State.PLAYING) {
            onBeforeStopRecordingOrPlay();
			_player.pause();
			_playerPositionAccumulator.onPause();
			_playerPositionMillis = getPlayerPositionMillis();
			setState(State.PLAYBACK_PAUSED);
        } else if (isPossibleMultiClick() && _state == State.PLAYBACK_PAUSED)
            Log.i(TAG, "Skip duplicated action");
		else
			throw new IllegalStateException("Can't pause playback from "
					+ _state);
	}

	/**
	 * Pauses and then releases the recorder even if pausing throws; ensureStopped and the
	 * max-length callback use it.
	 */
	private void stopRecording() throws AudioException {
		Log.logMemory(TAG, "Stopping recording");
		if (_state == State.RECORDING) {
            try {
            	pauseRecording();
            } finally {
            	releaseRecorder();
            }
        } else if (isPossibleMultiClick() && _state == State.RECORDING_PAUSED)
            Log.i(TAG, "Skip duplicated action");
		else
			throw new IllegalStateException("Can't stop recording from "
					+ _state);
	}

	/**
	 * Pauses and then releases the player even if pausing throws; ensureStopped and the player
	 * error listener use it.
	 */
	private void stopPlayback() {
		Log.logMemory(TAG, "Stopping playback");
		if (_state == State.PLAYING) {
            try {
            	pausePlayback();
            } finally {
            	releasePlayer();
            }
        } else if (isPossibleMultiClick() && _state == State.PLAYBACK_PAUSED)
            Log.i(TAG, "Skip duplicated action");
		else
			throw new IllegalStateException("Can't stop playback from "
					+ _state);
		}

	/**
	 * Each stop leaves a paused state, so at most one of the two branches does anything.
	 */
	public void ensureStopped() throws AudioException {
		Log.i(TAG, "ensureStopped " + _state);
		if (State.RECORDING == _state)
			stopRecording();
		if (State.PLAYING == _state)
			stopPlayback();
	}

	public void seekPlayerTo(int positionMillis) throws AudioException {
        // Seeking works in RECORDING_PAUSED, PLAYING and PLAYBACK_PAUSED. In RECORDING or EMPTY it
        // is ignored within the 500 ms window and throws otherwise.
        if (State.RECORDING == _state || State.EMPTY == _state)
            if (isPossibleMultiClick()) {
                Log.i(TAG, "Skip seek in wrong state after fast clicking.");
                return;
            } else
                throw new IllegalStateException("Can't seek player in " + _state);
        // Stored even when there is no player. After a seek to 3000 in RECORDING_PAUSED, the state
        // becomes PLAYBACK_PAUSED and a new player starts at 3000.
        _playerPositionMillis = positionMillis;
        boolean ifWasPlay = (_state == State.PLAYING);
		if (_player != null) {
			if (ifWasPlay)
				_player.pause();
			_player.seekTo(positionMillis);
			_playerPositionAccumulator.onSeekTo(positionMillis);
			if (ifWasPlay)
				_player.start();
		}
		// forceSignal tells the listener about the seek even when the state is already
		// PLAYBACK_PAUSED.
		if (!ifWasPlay)
			setState(State.PLAYBACK_PAUSED, true);
	}

	/**
	 * Before API 23 the estimate is used; otherwise the player's position is used, or the saved
	 * one when there is no player.
	 */
	public int getPlayerPositionMillis() {
		return AndroidVersion.isBeforeVersion23()
				? _playerPositionAccumulator.getCurrentPositionMillis()
				: ((_player != null)
					? _player.getCurrentPosition()
					: _playerPositionMillis);
	}

    private void onBeforeStartRecordingOrPlay() {
		Log.i(TAG, "onBeforeStartRecordingOrPlay " + _state);
        stopOtherAudioPlayback();
        _wakeLock.acquire();
	}

    private void onBeforeStopRecordingOrPlay() {
		Log.i(TAG, "onBeforeStopRecordingOrPlay " + _state);
        _wakeLock.release();
    }

	/**
	 * Asks music players that listen for this broadcast action to pause, so they do not play over
	 * the recording.
	 */
	private void stopOtherAudioPlayback() {
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		_context.sendBroadcast(i);
	}

	// The way to get real stop by the end of recording
	private boolean isNativePlayerAtTheEnd() {
		// Anything within 1 ms of the duration counts as the end; with a duration of 5000,
		// position 4999 qualifies.
		return _player.getCurrentPosition() >= _player.getDuration() - 1;
	}

	/**
	 * Completion and errors are routed back into the state machine. Exceptions from setDataSource
	 * and prepare become AudioExceptions, and the player seeks to the saved position before it is
	 * returned.
	 */
	private MediaPlayer initMediaPlayer() throws AudioException {
		MediaPlayer player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p_mp) {
				onPlaybackCompletion();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer p_mp, int p_what, int p_extra) {
				Log.e(TAG, "Player error what = " + p_what + " extra = "
						+ p_extra);
				if (_state == State.PLAYING)
					stopPlayback();
				signalInProgressError(new AudioException(
                        _context.getString(R.string.VoiceRecorder_Error_InternalPlaybackError)));
				// Returning true marks the error handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		try {
			player.setDataSource(_recordTempFile.getAbsolutePath());
			player.prepare();
		} catch (IllegalArgumentException p_aex) {
			throw new AudioException(
                    _context.getString(R.string.VoiceRecorder_Error_InternalPlaybackError),
					p_aex);
		} catch (IOException p_ioex) {
			throw new AudioException(
                    _context.getString(R.string.Cmn_Error_SDCardFailedToCreateFile),
					p_ioex);
		}
		player.seekTo(_playerPositionMillis);
		return player;
	}

	/**
	 * Pauses playback, pins the estimate to the record length and parks the player within its last
	 * millisecond, so the next startPlayback rewinds to 0; forceSignal notifies even if the state
	 * was already PLAYBACK_PAUSED.
	 */
	private void onPlaybackCompletion() {
		if (_player == null)
			Log.e(TAG, "onCompletion is called when _player is null");
		else {
			Log.i(TAG, "player onComplete " + " " + _player.getCurrentPosition() + " / " + _player.getDuration());

			pausePlayback();
			_playerPositionAccumulator.onSeekTo(getRecordLengthInMillis());

			if (!isNativePlayerAtTheEnd()) {
				_player.seekTo(_player.getDuration() - 1);
			}

			setState(State.PLAYBACK_PAUSED, true);
		}
	}

	/**
	 * The window counts from the last setState call; abs also treats a clock set backwards within
	 * 500 ms as a repeat.
	 */
	private boolean isPossibleMultiClick() {
		return Math.abs(CurrentTimeProvider.currentLocalTime() - _lastStateChange) < 500;
	}

	/**
	 * The timestamp is updated on every call, even without a notification, so each call restarts
	 * the 500 ms window.
	 */
	private void setState(State newState, boolean forceSignal) {
		_lastStateChange = CurrentTimeProvider.currentLocalTime();
		if (newState != _state || forceSignal) {
			_state = newState;
			signalStateChanged(_state);
		}
	}

	private void setState(State newState) {
		setState(newState, false);
	}

	private void signalStateChanged(State newState) {
		if (_onStateChangedListener != null)
			_onStateChangedListener.onStateChanged(this, newState);
	}

	/**
	 * Without a listener, the error is rethrown as a RuntimeException on the calling thread.
	 */
	private void signalInProgressError(AudioException inProgressException) {
		Log.e(TAG, "In progress exception", inProgressException);
		if (_onStateChangedListener == null)
			throw new RuntimeException(inProgressException);
		else
			_onStateChangedListener.onAsynchronousError(this,
					inProgressException);
	}

	private static boolean hasEnoughStorageSpace() {
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		// This counts blocks, not bytes: two free blocks pass and one fails.
		return fs.getAvailableBlocks() > 1;
	}

	/**
	 * Estimates the playback position from elapsed time; used on older
	 * Android versions instead of {@link android.media.MediaPlayer#getCurrentPosition()}.
	 *
	 */
	private class PlayerPositionAccumulator implements MibetroBundleable {
		private static final String _lastKnownPositionKey = "_lastKnownPositionMillis";
		/**
		 * Position at the last pause or seek; time spent playing since _lastStartTime is added on
		 * top of it.
		 */
		private int _lastKnownPositionMillis = 0;
		private long _lastStartTime = CurrentTimeProvider.currentLocalTime(); // So that we don't need to null-check all arithmetics

		/**
		 * While PLAYING, time since the last start is added, and the result is capped at the
		 * record length: 2000 known plus 1500 elapsed on a 3000 ms record gives 3000.
		 */
		private int getCurrentPositionMillis() {
			int curPosition = _lastKnownPositionMillis + (
					State.PLAYING == getState() ? calcCurrentDuration()  : 0);
			return Math.min(getRecordLengthInMillis(), curPosition);
		}

		void onStart() {
			_lastStartTime = CurrentTimeProvider.currentLocalTime();
		}

		/**
		 * Adds the time since onStart to the known position: 1000 plus 2500 elapsed gives 3500.
		 */
		void onPause() {
			int dur = calcCurrentDuration();
			_lastKnownPositionMillis += dur;
			Log.i(TAG, "new pos = " + _lastKnownPositionMillis
					+ " dur = " + dur);
		}

		private int calcCurrentDuration() {
			return (int) (CurrentTimeProvider.currentLocalTime() - _lastStartTime);
		}

		/**
		 * Both the position and the start time are reset, so time before the seek is not counted
		 * again.
		 */
		void onSeekTo(int currentPositionMillis) {
			_lastKnownPositionMillis = currentPositionMillis;
			_lastStartTime = CurrentTimeProvider.currentLocalTime();
			Log.i(TAG, "seek to pos = " + _lastKnownPositionMillis);
		}

		@Override
		public void writeStateToBundle(BundleWriter bw) {
			// Only the known position is persisted, not the start time; restored state is never
			// PLAYING.
			bw.putInt(_lastKnownPositionKey, _lastKnownPositionMillis);
		}

		@Override
		public void readStateFromBundle(BundleReader br) {
			_lastKnownPositionMillis = br.getInt(_lastKnownPositionKey);
		}

	}
}
