/*
 * Records microphone audio as uncompressed PCM into a WAV file, appending after the existing audio
 * when the file already holds a header. start() opens the file through prepare(), writes a 44-byte
 * header with zero size fields for a new file, starts AudioRecord and launches a writer thread.
 * That thread copies AudioRecord reads into the file and adds the byte counts to _dataSize. stop()
 * switches the state to STOPPED and lets the writer thread drain what is left, then patches the
 * two size fields from _dataSize and closes the file. AudioRecord position callbacks stop the
 * recording at the maximum duration and report it to the StateListener.
 */
package com.mibetro.common.ui.activities.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Log;
import com.mibetro.common.Tools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * start() and stop() can alternate several times, and each start reopens the output file and
 * continues after the audio already there. release() is meant as the last call, since it releases
 * the AudioRecord.
 */
public class WavRecorder {

    private static final String TAG = WavRecorder.class.getSimpleName();

    /**
     * Target AudioRecord buffer capacity in milliseconds of audio, raised to the platform minimum
     * when that is larger.
     */
    private static final int DEFAULT_AUDIO_BUFFER_DURATION_MS = 2000;
    private static final int DEFAULT_TEMPORARY_BUFFER_SIZE = 1024*4;

    private static final int DEFAULT_SAMPLE_RATE = 8000;

    /**
     * Header size in wav file 4 + 4 + 4 + 4 + 4 + 2 + 2 + 4 + 4 + 2 + 2 + 4 + 4 = 44
     */
    private static final int TOTAL_HEADERS_SIZE = 44;

    /**
     * 'fileSize' placed after ascii RIFF and comes as fileSize = 4 + (8 + subchunk1Size) + (8 + subchunk2Size)
     * where subchunk1Size = 16 and subchunk2Size is audio data size
     */
    private static final int FULL_SIZE_POSITION = 4;
    /**
     * 'dataSize' placed after ascii data (after 'SubChunk2Size' in doc) and comes as audioSize
     */
    private static final int DATA_SIZE_POSITION = FULL_SIZE_POSITION + 36;

    private final byte[] _tmpBuffer;
    private final File _outputFilePath;
    private final AudioRecord _audioRecorder;

    private final short _bitsPerSample;
    private final short _channelsCount;
    /**
     * Volatile because the thread calling start()/stop() writes it and the writer thread polls it;
     * the writer loop can end only after it sees STOPPED.
     */
    private volatile State _state;

    private final StateListener _stateListener;

    private RandomAccessFile _randomAccessWriter;
    private final int _sampleRate = DEFAULT_SAMPLE_RATE;
    /**
     * Counts audio bytes after the 44-byte header, including data already in an appended file.
     * Only the writer thread adds to it while recording, and other threads read it for the
     * duration and the header sizes.
     */
    private volatile int _dataSize;
    private Thread _writerThread;
    private final int _maxDurationSeconds;
    /**
     * Time of the writer thread's last read attempt or write, which getRecordLengthInMillis uses
     * to estimate audio captured but not yet written.
     */
    private volatile long _lastBufferWriteTime;

    public static WavRecorder getDefaultInstance(File outputFilePath, int maxDurationSeconds, StateListener stateListener) {
        // Mono, 16-bit PCM at the fixed 8000 Hz rate gives 2-byte frames and 16000 bytes per
        // second.
        return new WavRecorder(outputFilePath, maxDurationSeconds, stateListener, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }

    public WavRecorder(File outputFilePath, int maxDurationSeconds, StateListener stateListener, int channelConfig, int audioFormat) {
        super();
        if (outputFilePath == null) {
            throw new IllegalArgumentException("outputFilePath is null");
        }
        if (stateListener == null) {
            throw new IllegalArgumentException("stateListener is null");
        }
        _maxDurationSeconds = maxDurationSeconds;
        _stateListener = stateListener;
        // Any format other than 16-bit PCM is counted as 8 bits, and any channel configuration
        // other than mono as two channels; these values feed the header and every byte/time
        // conversion.
        _bitsPerSample = (short) (audioFormat == AudioFormat.ENCODING_PCM_16BIT ? 16 : 8);
        _channelsCount = (short) (channelConfig == AudioFormat.CHANNEL_CONFIGURATION_MONO ? 1 : 2);

        _outputFilePath = outputFilePath;

        int defaultBufferSize = DEFAULT_AUDIO_BUFFER_DURATION_MS * getSecondSizeInBytes() / 1000;
        int minBufferSize = AudioRecord.getMinBufferSize(_sampleRate, channelConfig, audioFormat);
        int audioBufferSize = Math.max(defaultBufferSize, minBufferSize);
        // Worked example for the default instance: 16000 bytes per second gives defaultBufferSize
        // 32000. If the platform minimum is smaller, audioBufferSize is 32000 and tmpBufferSize =
        // max(8000, min(16000, 4096)) = 8000 bytes, half a second per read.
        int tmpBufferSize = Math.max(audioBufferSize / 4, Math.min(audioBufferSize / 2, DEFAULT_TEMPORARY_BUFFER_SIZE));
        Log.i(TAG, "minBufferSize= " + minBufferSize + " audioBufferSize= " + audioBufferSize + " tmpBufferSize= " + tmpBufferSize);
        _audioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, _sampleRate, channelConfig, audioFormat, audioBufferSize);
        // An AudioRecord that could not be set up reports it through getState(), so construction
        // fails here and prepare() later finds it initialized.
        if (_audioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
            throw new RuntimeException("AudioRecord initialization failed");
        }
        // The marker is counted in frames, so a 60-second limit puts it at 480000 frames.
        _audioRecorder.setNotificationMarkerPosition(maxDurationSeconds * _sampleRate);
        _audioRecorder.setPositionNotificationPeriod(_sampleRate / 2); // Every half a second to check this max record length limitation
        _audioRecorder.setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener() {

            public void onMarkerReached(AudioRecord recorder) {
                WavRecorder.this.onMaxLengthReached();
            }

            public void onPeriodicNotification(AudioRecord recorder) {
                // A second path to the limit: with maxDurationSeconds 60, recording stops once the
                // estimated length reaches 60000 ms.
                if (getRecordLengthInMillis() >= _maxDurationSeconds * 1000) {
                    WavRecorder.this.onMaxLengthReached();
                }
            }
        });

        _tmpBuffer = new byte[tmpBufferSize];
        _state = State.STOPPED;
    }

    public void start() throws AudioException {
        if (_state != State.STOPPED) {
            throw new IllegalStateException("start() called on illegal state" + _state);
        }
        // A leftover writer thread means the previous recording was never stopped; stop() clears
        // the reference through waitForWriterThread().
        if (_writerThread != null) {
            throw new IllegalStateException("_writerThread is not null");
        }

        try {
            prepare();
        } catch (IOException e) {
            throw new AudioException("I/O exception occurred while preparing recording.", e);
        }

        Log.i(TAG, "Starting recording");
        _audioRecorder.startRecording();
        // Reset so the length estimate doesn't count the time spent stopped before this start.
        _lastBufferWriteTime = CurrentTimeProvider.currentLocalTime();
        // Set before the writer thread starts, so its loop keeps going instead of ending after the
        // first empty read.
        _state = State.RECORDING;

        _writerThread = new Thread(new Runnable() {
            public void run() {
                writerThreadLoop();
            }
        });
        _writerThread.start();
    }

    public void stop() throws AudioException {
        if (_state == State.STOPPED) {
            return;
        }
        if (_state != State.RECORDING) {
            throw new IllegalStateException("stop() called on illegal state " + _state);
        }

        // Setting STOPPED first is what lets the writer loop end once a read yields no data, after
        // it has drained what AudioRecord buffered.
        _state = State.STOPPED;
        _audioRecorder.stop();

        // Header patching must wait for the writer thread, which still adds to _dataSize and moves
        // the file pointer; seeking while it writes would put data at the wrong offset.
        waitForWriterThread();

        try {
            updateSizeInWavHeaders();
            closeFile();
        } catch (IOException e) {
            throw new AudioException("I/O exception occurred while closing output file", e);
        }
    }

    private void waitForWriterThread() {
        if (_writerThread != null) {
            Log.i(TAG, "Waiting for _writerThread");

            try {
                // Waits at most 2 seconds, and the reference is cleared either way so that start()
                // can run again.
                _writerThread.join(2000);
            } catch (InterruptedException e) {
                Log.e(TAG, "join on _writerThread was interrupted", e);
            }
            _writerThread = null;
        }
    }

    public void release() {
        // Stop running
        if (_state == State.RECORDING) {
            try {
                stop();
            } catch (AudioException e) {
                Log.e(TAG, "Failed to stop before release", e);
                throw new RuntimeException(e);
            }
        }

        // Also covers a release() with no recording running, where this call and closeFile() do
        // nothing once both references are null.
        waitForWriterThread();

        try {
            closeFile();
        } catch (IOException e) {
            Log.e(TAG, "Failed to stop close file", e);
            throw new RuntimeException(e);
        }

        if (_audioRecorder != null) {
            _audioRecorder.release();
        }
    }

    public int getRecordLengthInMillis() {
        // Bytes to milliseconds: 8000 bytes at 16000 bytes per second gives 500 ms. The long
        // multiplication keeps large data sizes from overflowing int.
        int duration = (int) (_dataSize * 1000L / getSecondSizeInBytes());
        if (_state == State.RECORDING) {
            // Adds the time since the writer's last read or write as an estimate of audio not yet
            // counted in _dataSize.
            duration += CurrentTimeProvider.currentLocalTime() - _lastBufferWriteTime; 
        }
        return duration;
    }

    private void fireAsynchronousError(final AudioException e) {
        if (_stateListener == null) {
            Log.e(TAG, "Nobody wants to handle asynchronous error" + e);
            throw new RuntimeException(e);
        }
        _stateListener.onAsynchronousRecordingError(this, e);
    }

    private void onMaxLengthReached() {
        Log.i(TAG, "Max length reached " + _state + " len = " + getRecordLengthInMillis());
        // The marker and the periodic check may both call this, and once recording is stopped,
        // later calls leave the listener alone.
        if (_state == State.RECORDING) {
            try {
                stop();
                if (_stateListener != null) {
                    _stateListener.onRecodingMaxLengthReached(this);
                }
            } catch (AudioException e) {
                Log.e(TAG, "Failed to stop recording at max length", e);
                // stop() failed inside a callback that has no caller to throw to, so the error
                // goes to the listener.
                fireAsynchronousError(e);
            }
        }
    }

    private void prepare() throws IOException {
        if (_audioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
            throw new IllegalStateException("prepare() method called on uninitialized _audioRecorder" + _audioRecorder.getState());
        }
        Log.i(TAG, "Preparing recorder");
        // Mode "rw" creates a missing file and keeps existing content, which is what allows
        // appending.
        _randomAccessWriter = new RandomAccessFile(_outputFilePath, "rw");
        long existingFileSize = _randomAccessWriter.length();
        if (existingFileSize == 0) {
            writeWavHeader();
            _dataSize = 0;
        } else if (TOTAL_HEADERS_SIZE > existingFileSize) {
            throw new IllegalStateException("Can't continue recording. File is not initialized yet and has size of only " + existingFileSize);
        } else {
            // Append to the existing recording
            _randomAccessWriter.seek(existingFileSize);
            // Example: a 16044-byte file gives _dataSize 16000, one second at the default format,
            // and writing continues at its end.
            _dataSize = (int) (existingFileSize - TOTAL_HEADERS_SIZE);
        }
        _state = State.STOPPED;
    }

    /**
     * RandomAccessFile writes multi-byte values big-endian, so each numeric WAV field is
     * byte-reversed to little-endian. writeBytes writes one byte per char, which gives the ASCII
     * tags.
     */
    private void writeWavHeader() throws IOException {
        _randomAccessWriter.writeBytes("RIFF"); // ChunkId, 4 bytes BIG ENDIAN
        _randomAccessWriter.writeInt(0); // Will fill ChunkSize after recording is complete  4 bytes LITTLE
        _randomAccessWriter.writeBytes("WAVE");
        _randomAccessWriter.writeBytes("fmt "); //subChunk1id
        _randomAccessWriter.writeInt(Integer.reverseBytes(16)); // Subchunk1Size, LITTLE
        _randomAccessWriter.writeShort(Short.reverseBytes((short) 1)); // AudioFormat, 1 means no compression
        _randomAccessWriter.writeShort(Short.reverseBytes(_channelsCount));
        _randomAccessWriter.writeInt(Integer.reverseBytes(_sampleRate)); //SampleRate
        _randomAccessWriter.writeInt(Integer.reverseBytes(getSecondSizeInBytes())); // ByteRate, SampleRate * NumChannels * BitsPerSample/8
        _randomAccessWriter.writeShort(Short.reverseBytes((short) getSampleSizeInBytes())); // blockAlign, NumChannels * BitsPerSample/8
        _randomAccessWriter.writeShort(Short.reverseBytes(_bitsPerSample)); // BitsPerSample
        _randomAccessWriter.writeBytes("data"); //Subchunk2ID
        _randomAccessWriter.writeInt(0); // Subchunk2Size, NumSamples * NumChannels * BitsPerSample/8, will be filled after recording is complete
    }

    private void updateSizeInWavHeaders() throws IOException {
        Log.i(TAG, "updateSizeInWavHeaders " + _dataSize + " sec = " + (float) _dataSize / getSecondSizeInBytes());
        _randomAccessWriter.seek(FULL_SIZE_POSITION);
        // ChunkSize covers everything after its own field: 4 ("WAVE") + 24 (fmt chunk) + 8 (data
        // chunk header) + data, hence _dataSize + 36. DATA_SIZE_POSITION is 4 + 36 = 40, the field
        // right after the "data" tag.
        _randomAccessWriter.writeInt(Integer.reverseBytes(_dataSize + 36)); // ChunkSize
        _randomAccessWriter.seek(DATA_SIZE_POSITION);
        _randomAccessWriter.writeInt(Integer.reverseBytes(_dataSize)); // Subchunk2Size
    }

    private void closeFile() throws IOException {
        // The null check makes a second close harmless; stop() and release() both call this.
        if (_randomAccessWriter != null) {
            Log.i(TAG, "Closing file " + _randomAccessWriter);
            _randomAccessWriter.close();
            _randomAccessWriter = null;
        }
    }

    private void writerThreadLoop() {
        boolean written = true;
        // The loop continues while recording, and after stop until a read returns nothing, so
        // audio buffered before AudioRecord.stop() still reaches the file. written starts true, so
        // at least one read happens.
        while (State.RECORDING == _state || written) {
            _lastBufferWriteTime = CurrentTimeProvider.currentLocalTime();
            written = copyBufferToFile();
            if (!written && State.RECORDING == _state) {
                Log.i(TAG, "Sleep waiting for new data");
                // Polls every 50 ms while recording with no data available; after stop, an empty
                // read ends the loop instead.
                Tools.sleep(50);
            }
        }
        Log.i(TAG, "Leaving writerThreadLoop");
    }

    private boolean copyBufferToFile() {
        // read() returns the bytes read, 0 when nothing is available, or a negative AudioRecord
        // error code.
        int readBytes = _audioRecorder.read(_tmpBuffer, 0, _tmpBuffer.length);
        Log.d(TAG, "Bytes read: " + readBytes);
        if (readBytes <= 0) {
            if (readBytes < 0) {
                Log.w(TAG, "Bad data read: " + readBytes + " _state = " + _state + " _audioRecorder.getState = " + _audioRecorder.getState());
                // ERROR_INVALID_OPERATION is expected once the recorder has been stopped. Any
                // other negative result, or any negative result while recording, goes to the
                // listener from this writer thread.
                if (AudioRecord.ERROR_INVALID_OPERATION == readBytes && State.STOPPED == _state) {
                    // ok, it is expected
                } else {
                    fireAsynchronousError(new AudioException("Recording failed. Unexpected amount of bytes read: " + readBytes));
                }
            }
        } else {
            try {
                _randomAccessWriter.write(_tmpBuffer, 0, readBytes);
                _dataSize += readBytes;
                _lastBufferWriteTime = CurrentTimeProvider.currentLocalTime();
                return true;
            } catch (IOException e) {
                // Thrown on the writer thread, so it ends that thread rather than reaching start()
                // or stop().
                throw new RuntimeException("Error occurred in writeBufferToFile, recording is aborted", e);
            }
        }
        return false;
    }

    private int getSampleSizeInBytes() {
        // Bytes per frame, e.g. 16 bits × 1 channel / 8 = 2.
        return _bitsPerSample * _channelsCount / 8;
    }

    private int getSecondSizeInBytes() {
        return getSampleSizeInBytes() * _sampleRate;
    }

    public static enum State {
        /**
         * recorder is stopped or not started (initial state)
         */
        STOPPED,
        /**
         * recording is in progress
         */
        RECORDING,
        ERROR
    }

    /**
     * Callbacks may arrive off the caller's thread: onAsynchronousRecordingError can come from the
     * writer thread, and onRecodingMaxLengthReached from the AudioRecord position callback.
     */
    interface StateListener {

        void onRecodingMaxLengthReached(WavRecorder wavRecorder);

        void onAsynchronousRecordingError(WavRecorder recorder, AudioException e);

    }

}
