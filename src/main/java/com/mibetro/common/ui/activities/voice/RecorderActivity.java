/*
 * Runs a screen that records a voice note of at most 300 seconds, lets the user pause and
 * continue, play it back and seek in it, and then either save it or cancel. An
 * AudioRecordPlayManager holds the recording and playback state. Button clicks and seek releases
 * call into the manager and then rebuild the UI, and a state listener registered in onFillUI also
 * rebuilds it. While recording or playing, a self-reposting 200 ms task refreshes the timers.
 * Saving runs in the background: it stops the manager, streams the recorded data to the
 * AudioRecordHandler passed in the intent, releases the manager and finishes the screen.
 */
package com.mibetro.common.ui.activities.voice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mibetro.common.Log;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.activities.voice.AudioRecordPlayManager.State;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.SimpleAsyncTask;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.controls.SeekBar;
import com.mibetro.common.ui.core.ActivityWithEmptyDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.R;

import java.io.BufferedInputStream;

import static com.mibetro.common.Tools.closeSafe;
import static com.mibetro.common.localization.LS.SPACE;
import static com.mibetro.common.localization.LS.concat;
import static com.mibetro.common.localization.LS.fromResId;
import static com.mibetro.common.localization.LS.fromString;
import static com.mibetro.common.ui.activities.voice.AudioRecordPlayManager.State.PLAYBACK_PAUSED;
import static com.mibetro.common.ui.activities.voice.AudioRecordPlayManager.State.PLAYING;
import static com.mibetro.common.ui.activities.voice.AudioRecordPlayManager.State.RECORDING;
import static com.mibetro.common.ui.activities.voice.AudioRecordPlayManager.State.RECORDING_PAUSED;
import static com.mibetro.common.utils.tools.DateTools.formatTimePeriodSeconds;

public class RecorderActivity extends ActivityWithEmptyDataSource {

  /**
   * Intent extra key under which the caller supplies the AudioRecordHandler parcelable. init reads
   * it, and saveDataState and restoreDataState carry it under "handler".
   */
  final public static String INTENT_RECORD_HANDLER = "recordHandler";

  /**
   * Cap given to the manager and used for the remaining-time text. For example, 75 seconds
   * recorded shows 225 remaining.
   */
  private static final int MAX_RECORD_DURATION_SECONDS = 300;

  //Set by activity init.
  private AudioRecordHandler _recordHandler;

  private Button _recordingRecordButton;
  private Button _recordingPauseButton;
  private TextView _recordingRemainingView;
  private TextView _recordingTimerView;
  private ViewGroup _recordingTimerContainer;


  private Button _playbackPlayButton;
  private Button _playbackPauseButton;
  private SeekBar _seekBar;

  private Button _saveButton;
  private Button _cancelButton;

  private ViewGroup _confirmationContainer;
  private ViewGroup _playbackContainer;


  /**
   * Created with no looper argument, so it posts to the thread that constructs the activity. The
   * timer refresh relies on it to run updateTimerView there.
   */
  private final Handler _uiThreadHandler = new Handler();
  private AudioRecordPlayManager _audioManager;

  @Override
  protected void init(Intent intent) {
    super.init(intent);
    _recordHandler = (AudioRecordHandler) IntentHelper.getParcelableExtra(intent, INTENT_RECORD_HANDLER);
    // Hardware volume keys adjust the media stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    _audioManager = new AudioRecordPlayManager(this, MAX_RECORD_DURATION_SECONDS);
  }


  @Override
  protected StaticTitleProvider getTitleProvider() {
    return StaticTitleProvider.fromResId(R.string.WoNote_ScrTitle_CreateVoiceNote);
  }


  @Override
  protected void saveDataState(BundleWriter writer) {
    super.saveDataState(writer);
    writer.putMibetroParcelable("handler", _recordHandler);
    // Stops audio and detaches the state listener before the manager's state is written, so the
    // recorder is not saved mid-operation.
    ensureStopped();
    // Nothing is written for an empty record, so restore then finds no "recorderState" entry.
    if (!_audioManager.isEmptyRecord()) {
      writer.writeMibetroBundleableState("recorderState", _audioManager);
    }
  }

  @Override
  protected void restoreDataState(BundleReader reader) {
    super.restoreDataState(reader);
    _recordHandler = (AudioRecordHandler) reader.getMibetroParcelable("handler");
    reader.readMibetroBundleableState("recorderState", _audioManager);
  }

  @Override
  protected void createUI() {
    setContentView(R.layout.recorder);

    _recordingRecordButton = (Button) findViewById(R.id.recorder_rec_record_button);
    _recordingRecordButton.setOnClickListener(new RecorderButtonClickListener(R.string.WoNote_Btn_StartRecording) {
      protected void handleClick() throws AudioException {
        // Passes false only when the recording is paused. That is the same state in which
        // updateRecorderUI labels this button Continue Recording, and in every other state it
        // passes true.
        _audioManager.startRecording(_audioManager.getState() != State.RECORDING_PAUSED);
      }
    });

    _recordingPauseButton = (Button) findViewById(R.id.recorder_rec_pause_button);
    _recordingPauseButton.setOnClickListener(new RecorderButtonClickListener(R.string.WoNote_Btn_PauseRecording) {
      protected void handleClick() throws AudioException {
        _audioManager.pauseRecording();
      }
    });


    _recordingTimerContainer = (ViewGroup) findViewById(R.id.recorder_rec_timer_container);
    _recordingTimerView = (TextView) findViewById(R.id.recorder_rec_timer_view);
    _recordingRemainingView = (TextView) findViewById(R.id.recorder_rec_remaining_view);

    _playbackContainer = (ViewGroup) findViewById(R.id.recorder_play_container);

    _playbackPlayButton = (Button) findViewById(R.id.recorder_play_play_button);
    _playbackPlayButton.setOnClickListener(new RecorderButtonClickListener(R.string.WoNote_Btn_StartPlayback) {
      protected void handleClick() throws AudioException {
        _audioManager.startPlayback();
      }
    });
    _playbackPauseButton = (Button) findViewById(R.id.recorder_play_pause_button);
    _playbackPauseButton.setOnClickListener(new RecorderButtonClickListener(R.string.WoNote_Btn_StopPlayback) {
      @Override
      protected void handleClick() {
        _audioManager.pausePlayback();
      }
    });
    _seekBar = (SeekBar) findViewById(R.id.recorder_play_seek_bar);
    // The left label shows elapsed seconds and the right label shows remaining seconds with a
    // leading minus. For example, a current value of 12,400 ms and a max of 60,000 ms give
    // position 12 and rest 48 before formatting.
    _seekBar.setConfiguration(new SeekBar.Configuration() {
      @Override
      public void configureControls(Context context,
                                    TextView txtLeft, TextView txtRight, TextView txtCurrent) {
        txtLeft.setTextAppearance(context, android.R.style.TextAppearance_Small);
        txtLeft.setTextColor(Color.WHITE);
        txtRight.setTextAppearance(context, android.R.style.TextAppearance_Small);
        txtRight.setTextColor(Color.WHITE);
        txtCurrent.setVisibility(View.GONE);
      }

      @Override
      public void updateControlsValues(SeekBar seekBar, TextView txtLeft,
                                       TextView txtRight, TextView txtCurrent) {
        int position = DateTools.roundMillisToSeconds(seekBar.getCurrentValue());
        txtLeft.setText(DateTools.formatTimePeriodSeconds(position));
        int rest = DateTools.roundMillisToSeconds(seekBar.getMaxValue()) - position;
        txtRight.setText("-" + DateTools.formatTimePeriodSeconds(rest));
      }
    });
    _seekBar.setTrackingListener(new SeekBar.TrackingListener() {
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        Log.i(TAG, "Start seeking");
      }

      @Override
      public void onStopTrackingTouch(final SeekBar seekBar) {
        Log.i(TAG, "End seeking");
        // Seeking is applied only when the touch is released, using the seek bar value at that
        // moment. A failed seek shows an error and closes the screen.
        performMediaOperationOrShowError(new MediaOperation(R.string.WoNote_Btn_SeekPlayer) {
          public void doMediaOperation() throws AudioException {
            _audioManager.seekPlayerTo(seekBar.getCurrentValue());
          }
        });
      }
    });

    _confirmationContainer = (ViewGroup) findViewById(R.id.recorder_confirm_container);

    _saveButton = (Button) findViewById(R.id.recorder_confirm_save_button);
    _saveButton.setOnClickListener(new SafeClickListener() {
      @Override
      protected void handle() {
        onSaveNote();
      }
    });
    _cancelButton = (Button) findViewById(R.id.recorder_confirm_cancel_button);
    _cancelButton.setOnClickListener(new SafeClickListener() {
      @Override
      protected void handle() {
        onCancel();
      }
    });
  }

  @Override
  protected void onFillUI(IDataHolder dataHolder) {
    super.onFillUI(dataHolder);
    //Update according to state
    State state = _audioManager.getState();
    updateRecorderUI(state);
    updatePlayerUI(state);
    updateTimerView();

    // Registered on every fill, replacing any earlier listener. ensureStopped clears it again.
    _audioManager.setOnStateChangedListener(new AudioRecordPlayManager.OnStateChangedListener() {
      public void onStateChanged(AudioRecordPlayManager manager, State state) {
        rebuildUI();
      }

      public void onAsynchronousError(final AudioRecordPlayManager manager, final AudioException inProgressException) {
        // The state is read on the calling thread before the post, so the message reports the
        // state at the time of the error. The UI thread then stops the audio, shows the error and
        // closes the screen.
        final State state = manager.getState();
        performOnUiThread(new Runnable() {
          public void run() {
            ensureStopped();
            error(concat(fromResId(R.string.VoiceRecorder_Error_InternalProblem_1, state), SPACE,
                fromString(inProgressException.getMessage())));
            finishWithOK();
          }
        });
      }
    });
  }

  private void onSaveNote() {
    executeTask(new SimpleAsyncTask(AsyncTaskKind.SAVE) {
      @Override
      protected void makeBackgroundJobImpl() throws Exception {
        // Declared outside the try so the finally block can close it even when
        // getRecordedDataStream or the handler throws.
        BufferedInputStream recordedDataStream = null;
        try {
          // Stops any recording or playback first, so the stream reflects a finished record.
          _audioManager.ensureStopped();
          recordedDataStream = _audioManager.getRecordedDataStream();
          _recordHandler.handleRecord(getContext(), recordedDataStream);
        } finally {
          closeSafe(recordedDataStream);
          // The manager is released whether or not the handler succeeded. handleResult finishes
          // the activity only on the success path of the task.
          _audioManager.release();
        }
      }

      @Override
      protected void handleResult(BaseActivity activity) {
        activity.finishWithOK();
      }
    });
  }

  private void onCancel() {
    try {
      // If release fails, the error is logged and shown, but the finally block still closes the
      // screen.
      _audioManager.release();
    } catch (AudioException e) {
      Log.e(TAG, "Failed to release resources.", e);
      error(concat(fromResId(R.string.VoiceRecorder_Error_FailedToReleaseResources), SPACE,
          fromString(e.getMessage())));
    } finally {
      finishWithOK();
    }
  }

  private void updateRecorderUI(final State state) {
    // While recording, the timer and Pause are shown. Otherwise Record is shown instead. Both
    // buttons are disabled during playback. INVISIBLE rather than GONE keeps the timer's layout
    // space when it is hidden.
    boolean recording = RECORDING == state;
    _recordingTimerContainer.setVisibility(recording ? View.VISIBLE : View.INVISIBLE);
    _recordingPauseButton.setVisibility(recording ? View.VISIBLE : View.GONE);
    _recordingPauseButton.setEnabled(PLAYING != state);
    _recordingRecordButton.setVisibility(!recording ? View.VISIBLE : View.GONE);
    _recordingRecordButton.setEnabled(PLAYING != state);

    _recordingRecordButton.setText(_audioManager.getState() == RECORDING_PAUSED ?
        R.string.WoNote_Btn_ContinueRecording : R.string.WoNote_Btn_Record);
  }

  private void updatePlayerUI(State state) {
    // Save and Cancel enablement and the confirmation and playback panels are driven entirely by
    // the State's own flags.
    _confirmationContainer.setVisibility(state.showPlayUI() ? View.VISIBLE : View.GONE);
    _saveButton.setEnabled(state.canSaveData());
    _cancelButton.setEnabled(state.canSaveData());

    _playbackContainer.setVisibility(state.showPlayUI() ? View.VISIBLE : View.GONE);
    // On each rebuild in the recording-paused state, the seek range is reset to the current record
    // length and the position to zero. Playback therefore covers everything recorded so far.
    if (RECORDING_PAUSED == state) {
      _seekBar.setRange(0, _audioManager.getRecordLengthInMillis());
      _seekBar.setValue(0);
    }
    _playbackPlayButton.setVisibility(PLAYING == state ? View.GONE : View.VISIBLE);
    _playbackPauseButton.setVisibility(PLAYING == state ? View.VISIBLE : View.GONE);
  }

  private void updateTimerView() {
    final AudioRecordPlayManager.State state = _audioManager.getState();
    // During playback only the seek bar moves. During recording the elapsed-time text and the
    // remaining view (maximum minus elapsed) are updated.
    if (state == PLAYING || state == PLAYBACK_PAUSED) {
      _seekBar.setValue(_audioManager.getPlayerPositionMillis());
    } else if (state == RECORDING) {
      long durationMS = _audioManager.getRecordLengthInMillis();

      _recordingTimerView.setText(formatTimePeriodSeconds(DateTools.roundMillisToSeconds(durationMS)));
      _recordingRemainingView.setText(formatTimePeriodSeconds(
          (long) (MAX_RECORD_DURATION_SECONDS - DateTools.roundMillisToSeconds(durationMS))));
    }
    // Keep refreshing the timer while recording or playback is in progress
    if (state.isInProgress()) {
      // Each run reposts itself only while the state is in progress. The loop therefore ends on
      // the first tick after recording or playback stops, and starts again on the next fill in a
      // progress state.
      _uiThreadHandler.postDelayed(new Runnable() {
        public void run() {
          updateTimerView();
        }
      }, 200);
    }
  }

  /**
   * Audio is stopped and the listener detached before the base pause handling runs.
   */
  protected void onPauseUnsafe() {
    ensureStopped();
    super.onPauseUnsafe();
  }

  private void ensureStopped() {
    // Guards against the manager not having been created yet. Clearing the listener first keeps
    // the stop from triggering rebuildUI callbacks.
    if (_audioManager != null) {
      _audioManager.setOnStateChangedListener(null);
      try {
        _audioManager.ensureStopped();
      } catch (AudioException e) {
        Log.e(TAG, "Failed to stop on activity pause.", e);
        // A stop failure is logged and rethrown unchecked, because callers such as saveDataState
        // and onPauseUnsafe cannot throw AudioException.
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Only AudioException is caught. It is logged with the operation's name, shown to the user, and
   * the screen is closed. Other exceptions propagate to the caller.
   */
  private void performMediaOperationOrShowError(MediaOperation mediaOperation) {
    try {
      mediaOperation.doMediaOperation();
    } catch (AudioException e) {
      Log.e(TAG, "Failed to " + getString(mediaOperation.getOperationName()) + ".", e);
      error(concat(fromResId(R.string.VoiceRecorder_Error_FailedToPerformMediaOperation_1, mediaOperation.getOperationName()), SPACE,
          fromString(e.getMessage())));
      finishWithOK();
    }
  }

  /**
   * Routes each recorder button through the shared error handling. rebuildUI runs only when
   * handleClick returns without throwing.
   */
  private abstract class RecorderButtonClickListener extends SafeClickListener {
    private final int _operationNameResId;

    protected RecorderButtonClickListener(int operationNameResId) {
      // Resource id of the localized operation name shown in the error message if the click's
      // media call fails.
      _operationNameResId = operationNameResId;
    }

    @Override
    protected void handle() {
      performMediaOperationOrShowError(new MediaOperation(_operationNameResId) {
        public void doMediaOperation() throws AudioException {
          handleClick();
          rebuildUI();
        }
      });
    }

    protected abstract void handleClick() throws AudioException;
  }

  /**
   * Pairs a media call with a localized operation name, so failures can report which action
   * failed.
   */
  static abstract class MediaOperation {
    private final LS _operationName;

    protected MediaOperation(int operationNameResId) {
      // Resolved once at construction. getString and fromResId then turn it into the log text and
      // the error message.
      _operationName = fromResId(operationNameResId);
    }

    public LS getOperationName() {
      return _operationName;
    }

    public abstract void doMediaOperation() throws AudioException;
  }
}
