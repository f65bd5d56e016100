package com.mibetro.common.utils;

import com.mibetro.common.Log;

/**
 * This is a crude tool to printout how long it took to complete
 * the provided section. Simply create an @timer.
 * use @start to start the timer
 * then throughout code use @print to printout current time section.
 * once done pls remember to @stop and remove the whole wrap!
 *
 */
public enum PerfTimer {

    WO_DETAILS_LOADING,
    WO_DETAILS_SCREEN_UPDATE;

    private static final String TAG = "PerfTimer";

    private boolean running = false;
    private long start;
    private long last;
    private int counter = 0;

    public void start() {
        running = true;
        counter = 0;
        start = last = System.currentTimeMillis();
    }

    public void print(String loc) {
    	// print before start, or after stop, throws.
    	if (!running) throw new RuntimeException("Invalid state: " + running);
    	counter++;
        long now = System.currentTimeMillis();
        // Logs the count, the label, the time since start and the time since the previous print.
        Log.i(TAG, String.format("%s - %d/%s : %d msecs/%d msecs", toString(), counter, loc, (now - start), (now - last)));
        last = now;

    }

    public void stop() {
        // stop prints a last line, so it also needs a running timer.
        print("PerfTimer Stop");
        running = false;
    }

}
