/*
 * Shows the last stored location fix and the request data behind it, both read from user settings,
 * and lets the user ask for a new fix or open the last fix in a map app. The get-fix button first
 * checks whether the GPS provider is enabled. If it is not, a persistent dialog offers to open the
 * system location settings or to run the fix attempt anyway, and both the button and the dialog's
 * second choice start GpsOnlineFixTask. That task requests a location in the background, waits for
 * it, then refills the screen from settings and shows a toast. While any task shows progress, both
 * buttons are disabled.
 */
package com.mibetro.corrigonet.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.Button;
import android.widget.Toast;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.AndroidParcelSerializationContainer;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.settings.UserSettingsManager;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithEmptyDataSource;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.gps.GpsFixMessage;
import com.mibetro.corrigonet.gps.GpsLocation;
import com.mibetro.corrigonet.gps.GpsReason;
import com.mibetro.corrigonet.gps.GpsRequestData;
import com.mibetro.corrigonet.gps.SimpleGpsResultProcessor;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class GpsInfoActivity extends ActivityWithEmptyDataSource {

    private Button _getFixButton;
    private Button _showFixButton;
    private DefaultFieldLayout _statusField;
    private DefaultFieldLayout _longitudeField;
    private DefaultFieldLayout _latitudeField;
    private DefaultFieldLayout _altitudeField;
    private DefaultFieldLayout _fixProviderField;
    private DefaultFieldLayout _fixTimeField;
    private DefaultFieldLayout _fixServerTimeField;
    private DefaultFieldLayout _intervalField;
    private DefaultFieldLayout _speedField;
    private DefaultFieldLayout _headingField;
    private DefaultFieldLayout _reasonField;
    private DefaultFieldLayout _reasonDescriptionField;

    /**
     * Request code passed to startActivityForResult when the system location settings screen is
     * opened from the dialog.
     */
    private static final int SYSTEM_GPS_SETTING_REQUEST_CODE = RequestCodes.SYSTEM_GPS_SETTING_REQUEST_CODE;
    /**
     * Used twice in the fix task: as the limit passed to GpsLocation.getLocation and as the wait
     * limit for waitForLocation, so the request and the wait share one bound.
     */
    private static final int FIX_INTERVAL = 30000;


    /**
     * Disabling both buttons while progress is shown stops a second fix task or a map launch from
     * starting during a running task. onHideProgress re-enables them.
     */
    @Override
    protected void onShowOrUpdateProgress() {
        super.onShowOrUpdateProgress();
        _getFixButton.setEnabled(false);
        _showFixButton.setEnabled(false);
    }

    @Override
    public void onHideProgress() {
        super.onHideProgress();
        _getFixButton.setEnabled(true);
        _showFixButton.setEnabled(true);
    }

    /**
     * Static nested task, so it keeps no implicit reference to an activity instance. The current
     * activity is handed to handleResult instead.
     */
    static class GpsOnlineFixTask extends MibetroAsyncTask<GpsInfoActivity, Location> {
        public GpsOnlineFixTask() {
            super(R.string.Gps_DlgTitle_GettingGPSFix);
        }

        @Override
        protected Location makeBackgroundJob() throws Exception {
            // The processor is tagged with GpsReason.USER_FIX and collects the result of the
            // location request. waitForLocation then blocks this background thread up to
            // FIX_INTERVAL. A null return is treated as a failed fix in handleResult.
            final SimpleGpsResultProcessor simpleGpsResultProcessor = new SimpleGpsResultProcessor(new GpsRequestData(GpsReason.USER_FIX), getContext());
            GpsLocation.getLocation(getAndroidContext(), simpleGpsResultProcessor, FIX_INTERVAL);
            return simpleGpsResultProcessor.waitForLocation(FIX_INTERVAL);
        }

        @Override
        protected void handleResult(final Location result, final GpsInfoActivity activity) {
            Log.d(TAG, "Handle GpsOnlineFixTask result. Location = " + GpsLocation.formatLocation(result));
            // The screen is refilled from user settings, not from result directly, so it shows
            // whatever location is stored there. The toast alone reports whether this attempt got
            // a fix.
            activity.onFillUI();
            Toast.makeText(activity, activity.getString(result != null
                                                        ? R.string.Gps_DlgMsg_FixReceived
                                                        : R.string.Gps_DlgMsg_FixFailed), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Alert shown when the GPS provider is off. The ParcelReader constructor lets it be rebuilt
     * from a parcel, and its buttons receive the current activity rather than capturing one.
     */
    static class GpsSettingsDialog extends PersistentAlertDialog<GpsInfoActivity> {
        GpsSettingsDialog() {
            super(R.string.Gps_Error_GPSDisabled);
        }

        GpsSettingsDialog(ParcelReader in) {
            super(in);
        }

        @Override
        protected void createDialogButtons(List<DialogButton<? super GpsInfoActivity>> buttons) {
            buttons.add(new DialogButton<GpsInfoActivity>(R.string.Gps_DlgBtn_EnableGPS, new DialogButton.OnDialogButtonClickListener<GpsInfoActivity>() {
                @Override
                public void onClick(GpsInfoActivity activity) {
                    activity.showGpsOptions();
                }
            }));
            // Runs the same fix task without GPS being enabled. The isGpsEnabled check is skipped
            // on this path.
            buttons.add(new DialogButton<GpsInfoActivity>(R.string.Gps_DlgBtn_UseNetworkProvider, new DialogButton.OnDialogButtonClickListener<GpsInfoActivity>() {
                @Override
                public void onClick(GpsInfoActivity activity) {
                    activity.executeTask(new GpsOnlineFixTask());
                }
            }));
        }
    }

    private void showGpsDisabledAlert() {
        showDialog(new GpsSettingsDialog());
    }

    /**
     * Only the GPS provider is checked, so an enabled network provider alone still leads to the
     * disabled-GPS dialog.
     */
    private boolean isGpsEnabled() {
        final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Opens the system screen where location sources can be turned on. The result comes back under
     * SYSTEM_GPS_SETTING_REQUEST_CODE.
     */
    private void showGpsOptions() {
        Intent gpsOptionsIntent = new Intent(
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(gpsOptionsIntent, SYSTEM_GPS_SETTING_REQUEST_CODE);
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Gps_ScrTitle_GPSInfo);
    }

    @Override
    protected void createUI() {
        setContentView(R.layout.location_info);
        _getFixButton = (Button) findViewById(R.id.get_fix);
        _showFixButton = (Button) findViewById(R.id.show_map);
        _statusField = (DefaultFieldLayout) findViewById(R.id.status);
        _longitudeField = (DefaultFieldLayout) findViewById(R.id.longitude);
        _latitudeField = (DefaultFieldLayout) findViewById(R.id.latitude);
        _altitudeField = (DefaultFieldLayout) findViewById(R.id.altitude);
        _fixProviderField = (DefaultFieldLayout) findViewById(R.id.fix_provider);
        _fixTimeField = (DefaultFieldLayout) findViewById(R.id.fix_time);
        _fixServerTimeField = (DefaultFieldLayout) findViewById(R.id.fix_server_time);
        _intervalField = (DefaultFieldLayout) findViewById(R.id.interval);
        _speedField = (DefaultFieldLayout) findViewById(R.id.speed);
        _headingField = (DefaultFieldLayout) findViewById(R.id.heading);
        _reasonField = (DefaultFieldLayout) findViewById(R.id.reason_id);
        _reasonDescriptionField = (DefaultFieldLayout) findViewById(R.id.reason_description);

        // Only the get-fix listener is set here. The show-map listener is set in onFillUI because
        // it captures the location loaded there.
        _getFixButton.setOnClickListener(new SafeClickListener() {
            public void handle() {
                if (!isGpsEnabled()) {
                    showGpsDisabledAlert();
                } else {
                    executeTask(new GpsOnlineFixTask());
                }
            }
        });
    }

    @Override
    public void onFillUI(IDataHolder dataHolder) {
        super.onFillUI(dataHolder);
        final UserSettingsManager userSettingsManager = getContext().getUserSettingsManager();
        // The stored location is wrapped in an AndroidParcelSerializationContainer and unwrapped
        // via getData. When the key is absent, lastLocation stays null and every location field
        // falls back to N/A.
        final Serializable locationContainer = userSettingsManager.getSerializable("Location");
        Location lastLocation = locationContainer == null
                                ? null
                                : (Location) ((AndroidParcelSerializationContainer) locationContainer).getData();
        GpsRequestData requestData =
                (GpsRequestData) userSettingsManager.getSerializable("Request data");
        // Set unconditionally on every fill, including right after a fix task finishes.
        _statusField.setValue(getString(R.string.Gps_CellValue_Sleeping));
        _longitudeField.setValue(lastLocation ==
                                 null
                                 ? getString(LS.N_A)
                                 : Double.toString(lastLocation.getLongitude()));
        _latitudeField.setValue(lastLocation ==
                                null
                                ? getString(LS.N_A)
                                : Double.toString(lastLocation.getLatitude()));
        // Altitude, provider and speed are shown only when the location exists and reports that
        // value. Otherwise N/A is shown, so a missing value is not displayed as zero.
        _altitudeField.setValue((lastLocation !=
                                 null && lastLocation.hasAltitude())
                                ? Double.toString(lastLocation.getAltitude())
                                : getString(LS.N_A));
        _fixProviderField.setValue((lastLocation !=
                                    null && !Tools.isEmpty(lastLocation.getProvider()))
                                   ? lastLocation.getProvider()
                                   : getString(LS.N_A));
        _fixTimeField.setValue((lastLocation == null) ? getString(
                LS.N_A) : getString(
                DateTools.formatDateTime(lastLocation.getTime(), false)));
        // A null stored server time shows N/A. An empty string is shown as is, because only null
        // is checked.
        final String lastFixServerTime =
                userSettingsManager.getString("LastFixServerTime");
        _fixServerTimeField.setValue(
                (lastFixServerTime ==
                 null)
                ? getString(LS.N_A)
                : lastFixServerTime);
        // The cast applies to fixIntervalInMillis before the division, and integer division
        // truncates to whole minutes. For example, 900000 ms gives 15, and 90000 ms gives 1.
        final long fixIntervalInMillis = getContext().getStaticData().getWorkflowSettings()
                .getFixIntervalInMillis();
        _intervalField.setValue(
                DateTools.formatTimePeriodHM((int) fixIntervalInMillis / 60000));
        _speedField.setValue((lastLocation !=
                              null && lastLocation.hasSpeed())
                             ? Float.toString(lastLocation.getSpeed())
                             : getString(LS.N_A));
        // Heading is shown only when moving faster than 3 mph.
        boolean showHeading = false;
        // Location.getSpeed returns 0 when no speed is known, so a bearing without speed converts
        // to 0 mph and the heading stays N/A.
        if (lastLocation != null && lastLocation.hasBearing()) {
            float speedInMph = GpsFixMessage.getSpeedAsMilesPerHour(
                    lastLocation.getSpeed());
            showHeading = speedInMph > 3.0F;
        }
        _headingField.setValue(showHeading
                               ? Float.toString(
                lastLocation.getBearing())
                               : getString(LS.N_A));
        // The reason code is shown only when request data exists and its code is non-empty.
        _reasonField.setValue(requestData !=
                              null && (
                !Tools.isEmpty(requestData.getReasonCode())) ? requestData.getReasonCode() : getString(
                LS.N_A));
        // getReasonRef yields what getString resolves to a description, using the work order
        // manager. With no request data, the N/A reference is resolved instead, and the check
        // below also maps an empty description to N/A.
        String reasonDesc = getString(
                requestData == null ? LS.N_A : requestData.getReasonRef(
                        getContext().getWorkOrderManager()));
        _reasonDescriptionField.setValue((requestData ==
                                          null || Tools.isEmpty(reasonDesc)) ?
                                         getString(
                                                 LS.N_A) : reasonDesc);
        // The final copy lets the anonymous listener capture it. Because the listener is replaced
        // on every fill, the map always opens the location loaded by the latest fill.
        final Location l = lastLocation;
        _showFixButton.setOnClickListener(new SafeClickListener() {
            public void handle() {
                if (l != null) {
                    // The coordinates appear twice: once to center the map and once as a labelled
                    // query pin. %f is formatted with Locale.US, so the decimal separator is
                    // always a dot.
                    String geoUriString = String.format(Locale.US,
                            "geo:%f,%f?q=%f,%f(Last Fix)", l.getLatitude(),
                            l.getLongitude(), l.getLatitude(), l.getLongitude());
                    Log.d(TAG, "GeoURI = " + geoUriString);
                    Intent geoIntent = new Intent(
                            android.content.Intent.ACTION_VIEW,
                            Uri.parse(geoUriString));
                    startActivity(geoIntent);
                } else {
                    // With no stored location, a warning is shown instead of launching a map with
                    // empty coordinates.
                    warning(R.string.Gps_CellValue_NoLastFix);
                }
            }
        });
    }
}
