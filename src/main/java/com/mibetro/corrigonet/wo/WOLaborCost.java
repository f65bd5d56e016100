/*
 * Persisted labor time entry for a work order: employee, labor code, start time and recorded
 * minutes, with a stopped flag. A stopped cost reports its recorded minutes. A running one derives
 * them from the current local time, the start date and a correction captured when the server last
 * reported it. closeActiveCost freezes the running value into the recorded time.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Log;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WOLaborCost extends WOChild {
    /**
     * Public column names, matching the columnName of the annotated fields below.
     */
    public static final String EMPLOYEE_ID_FIELD = "employeeId";
    public static final String STOPPED_FIELD = "stopped";

    @DatabaseField(columnName = EMPLOYEE_ID_FIELD)
    private int _employeeId;
    @DatabaseField
    private int _laborCodeId;
    @DatabaseField
    private String _employeeName;
    @DatabaseField
    private int _recordedTime;
    @DatabaseField(columnName = STOPPED_FIELD)
    private boolean _isStopped;
    /**
     * Start time in milliseconds, compared against CurrentTimeProvider.currentLocalTime in
     * calculateDuration.
     */
    @DatabaseField
    private long _startDateInWoTimeZone;
    /**
     * Difference in minutes between the recorded time reported by the server
     * and the locally calculated duration of an active cost.
     */
    @DatabaseField
    private int _woTimeZoneShiftMinutes;

    /**
     * True for costs made locally. updateFromXml clears it, and WOLaborCostMessage uses it to
     * choose how to send the start date.
     */
    @DatabaseField
    private boolean _isCreatedOnDevice = false;

    public WOLaborCost() {
    }

    @Override
    public void updateFromXml(XmlResponseElement response) {
        super.updateFromXml(response);

        _recordedTime = response.getIntAttribute("q");
        _employeeId = response.getIntAttribute("xa");
        _employeeName = response.getAttributeValue("v");
        _laborCodeId = response.getIntAttribute("xr");
        _isStopped = response.getBoolAttribute("s");
        _startDateInWoTimeZone = response.getDateAttribute("d");
        _isCreatedOnDevice = false;

        // For a running cost, the shift is the server's recorded minutes minus the locally
        // measured elapsed minutes. The field is zeroed first because calculateDuration adds it.
        // For example, server 50 and local elapsed 45 give a shift of 5, so later durations read
        // elapsed + 5.
        if (!_isStopped) {
            _woTimeZoneShiftMinutes = 0; // reset, as we use currentTime calculateDuration
            _woTimeZoneShiftMinutes = _recordedTime - calculateDuration();
            if (_woTimeZoneShiftMinutes != 0)
                Log.d("LaborCost", "cost time zone shift = " + _woTimeZoneShiftMinutes);
        }
    }

    public int getEmployeeId() {
        return _employeeId;
    }

    public int getLaborCodeId() {
        return _laborCodeId;
    }

    public long getStartDateInWoTimeZone() {
        return _startDateInWoTimeZone;
    }

    public void setStartDateInWoTimeZone(long startDate) {
        _startDateInWoTimeZone = startDate;
    }

    public String getEmployeeName() {
        return _employeeName;
    }

    public boolean isStopped() {
        return _isStopped;
    }

    public void setStopped(boolean isOpen) {
        _isStopped = isOpen;
    }

    public boolean isCreatedOnDevice() {
        return _isCreatedOnDevice;
    }

    public void setCreatedOnDevice(boolean isCreatedOnDevice) {
        _isCreatedOnDevice = isCreatedOnDevice;
    }

    public void setRecordedTime(int time) {
        _recordedTime = time;
    }

    public void setEmployeeId(int employeeId) {
        _employeeId = employeeId;
    }

    public void setLaborCodeId(int laborCodeId) {
        _laborCodeId = laborCodeId;
    }

    public void setEmployeeName(String employeeName) {
        _employeeName = employeeName;
    }


    /**
     * For a running cost, returns whole minutes between the start and now, truncated by integer
     * division (5 min 59 s gives 5), plus the shift. For a stopped cost, returns the stored
     * recorded minutes.
     */
    public int calculateDuration() {
        int minutes;
        if (!_isStopped) {
            minutes = (int) ((CurrentTimeProvider.currentLocalTime()
                    - _startDateInWoTimeZone) / (1000 * 60));
            minutes += _woTimeZoneShiftMinutes;
        } else
            minutes = _recordedTime;
        return minutes;
    }

    /**
     * Throws IllegalStateException when already stopped. Otherwise it stores the current computed
     * duration first and then marks the cost stopped; this order matters because calculateDuration
     * reads the flag.
     */
    public void closeActiveCost() {
        if (_isStopped) {
            throw new IllegalStateException("Cost is already closed.");
        }
        _recordedTime = calculateDuration();
        _isStopped = true;
    }

}
