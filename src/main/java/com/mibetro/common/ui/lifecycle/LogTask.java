/*
 * A background task that builds a zip of diagnostic logs, and an action that offers that zip
 * through a send chooser. The job writes device info and a logcat dump to one file in the files
 * dir, adds every file from Log, and zips them into the cache. It returns the zip path to
 * handleResult. With no navigation target, handleResult shows the chooser straight away. Otherwise
 * it wraps the chooser in a CompoundNavigation and passes that to finishWithResultAction.
 * ShowSendIntentChooser can be written to and read back from a parcel, so it can travel inside
 * that navigation.
 */
package com.mibetro.common.ui.lifecycle;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigationTargetBuilder;
import com.mibetro.common.ui.delegatedactions.ParcelableDelegatedUIAction;
import com.mibetro.common.utils.ZipCompressor;
import com.mibetro.corrigonet.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Collects logcat plus app log files into a zip in the app's cache and offers it for sending by
 * email.
 */
public class LogTask<ActivityT extends MibetroActivity> extends MibetroAsyncTask<ActivityT, String> {
    private static final String TAG = "LogTask";
    /**
     * The name of the plain-text dump file in getFilesDir(), which is overwritten on each run.
     */
    private final String _logFile;
    private final String _logEmail;
    private final String _logSubject;
    private final String _logBody;

    /**
     * Null means the chooser is shown in the current activity; otherwise the chooser is run
     * through the navigation this builder creates.
     */
    private final CompoundNavigationTargetBuilder _navigationTarget;

    public LogTask(Context context, CompoundNavigationTargetBuilder navigationTarget) {
        super(R.string.Cmn_DlgTitle_GettingLogFile);
        _logFile = context.getString(R.string.NonTranstlatable_Value_SendLogFileName);
        _logEmail = context.getString(R.string.NonTranstlatable_Value_SendLogEmailAddress);
        String appName = context.getString(R.string.Cmn_Value_AppName);
        // The subject is formatted with the app name and the build version, so each report shows
        // which build sent it.
        _logSubject = context.getString(R.string.Cmn_Value_SendLogSubject_2, appName, Tools.getBuildVersion(context));
        _logBody = context.getString(R.string.Cmn_Value_SendLogBody);
        _navigationTarget = navigationTarget;
    }

    @Override
    protected String makeBackgroundJob() throws Exception {
        StringBuilder log = new StringBuilder();
        Process mLogcatProc;
        BufferedReader reader = null;
        try {
            // The -d flag makes logcat dump its buffer and exit, which lets the readLine loop
            // reach end of stream and stop.
            mLogcatProc = Runtime.getRuntime().exec(new String[]{"logcat", "-d"});
            reader = new BufferedReader(
                    new InputStreamReader(mLogcatProc.getInputStream()), 1024);
            String line;
            String separator = System.getProperty("line.separator");
            // Device info is appended only after exec succeeds, so if exec throws, the builder
            // stays empty and no dump file is written.
            log.append(Tools.getDeviceInfo());
            log.append(separator);
            log.append(Tools.getDeviceInfoForServerLog(getAndroidContext()));
            log.append(separator);
            while ((line = reader.readLine()) != null) {
                log.append(line);
                log.append(separator);
            }
        } catch (IOException e) {
            Log.e(TAG, "Can't read logcat", e);
        } finally {
            Tools.closeSafe(reader);
        }
        ArrayList<String> files = new ArrayList<String>();
        if (log.length() > 0) {
            File file = new File(getAndroidContext().getFilesDir(), _logFile);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(log.toString().getBytes());
                fos.close();
                // The path is added only after the write succeeds, so a failed write leaves only
                // Log's files for the zip.
                files.add(file.toString());
            } catch (IOException e) {
                Log.e(TAG, "Can't create logcat file", e);
            }
        }
        // Log's own files come after the dump file in the list given to the zip.
        files.addAll(Log.getAllLogFiles());

        String state = Environment.getExternalStorageState();
        // This check runs after the dump file is written; when storage is not mounted the
        // exception ends the job before the zip is built.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            throw new RuntimeException("SD card should be mounted");
        }
        String[] filesArray = new String[files.size()];
        files.toArray(filesArray);

        // The timestamp runs from year to seconds, so two runs in the same second give the same
        // name and the later zip replaces the earlier one.
        String datetimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Only the first character of the build version goes into the name, and substring throws
        // if the version string is empty.
        String versionMajor = Tools.getBuildVersion(getAndroidContext()).substring(0, 1);
        // In the app's own cache, which other apps can't read; the mail app gets the zip through
        // a content URI that ShowSendIntentChooser grants it.
        String _compressedLogFile = getAndroidContext()
                .getCacheDir() + File.separator + String.format("logs_%s_%s.zip", versionMajor, datetimeStamp);
        Log.w(TAG, "_compressedLogFile = " + _compressedLogFile);

        ZipCompressor compressor = new ZipCompressor(filesArray, _compressedLogFile);
        compressor.zip();

        // The cache path is returned, and handleResult receives it as compressedLogFile.
        return _compressedLogFile;
    }

    protected void handleResult(String compressedLogFile, ActivityT activity) {
        ShowSendIntentChooser showSendIntentChooser = new ShowSendIntentChooser(_logEmail, _logSubject, _logBody, compressedLogFile);
        if (_navigationTarget == null) {
            showSendIntentChooser.showUI(activity);
        } else {
            // The chooser is not shown here; the navigation built around it is carried by
            // finishWithResultAction.
            CompoundNavigation navigation = _navigationTarget.createNavigation(showSendIntentChooser);
            activity.finishWithResultAction(navigation);
        }
    }

    /**
     * An action that shows the send chooser, which can be parcelled so it can run later in another
     * activity.
     */
    public static class ShowSendIntentChooser implements ParcelableDelegatedUIAction<MibetroActivity> {
        /** The manifest's FileProvider for the zips in the cache folder. */
        private static final String LOG_FILES_AUTHORITY = "com.mibetro.corrigonet.logs";
        private final String _logEmail;
        private final String _logSubject;
        private final String _logBody;
        private final String _compressedLogFile;


        public ShowSendIntentChooser(String logEmail, String logSubject, String logBody, String compressedLogFile) {
            _logEmail = logEmail;
            _logSubject = logSubject;
            _logBody = logBody;
            _compressedLogFile = compressedLogFile;
        }


        /**
         * Reads the four strings in the same order that writeToParcel writes them; changing either
         * order mixes up the fields.
         */
        private ShowSendIntentChooser(ParcelReader in) {
            _logEmail = in.readString();
            _logSubject = in.readString();
            _logBody = in.readString();
            _compressedLogFile = in.readString();
        }

        public void writeToParcel(ParcelWriter dest) {
            dest.writeString(_logEmail);
            dest.writeString(_logSubject);
            dest.writeString(_logBody);
            dest.writeString(_compressedLogFile);
        }

        public void showUI(MibetroActivity activity) {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            // EXTRA_EMAIL takes an array of addresses, here holding only the single configured
            // address.
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{_logEmail});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, _logSubject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, _logBody);
            // A content URI to the zip, readable only by the app that the read grant goes to.
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity.getBaseContext(), LOG_FILES_AUTHORITY, new File(_compressedLogFile)));
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chooser title comes from resources, and the intent is started without a request
            // code, so no result comes back.
            activity.startActivityWithoutRequestCode(Intent.createChooser(emailIntent, activity.getString(R.string.Cmn_DlgTitle_SendLog)));
        }
    }


}
