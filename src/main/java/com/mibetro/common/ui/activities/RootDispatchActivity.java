/*
 * Acts as the launch entry. When it is the task root, it initializes the application context on a
 * worker thread, then on the UI thread navigates to the root of the app's activity stack, choosing
 * by login state. A static lock and flag, shared by all instances, allow one dispatch at a time. A
 * create that arrives while a dispatch is running only logs. The flag is cleared on the UI thread
 * after navigation, so a later create can dispatch again. As a LifeCycleActivityLauncher it starts
 * the given root intent from itself.
 */
package com.mibetro.common.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.mibetro.common.Log;
import com.mibetro.common.core.ContextInit;
import com.mibetro.common.ui.lifecycle.LifeCycleActivitiesHelper;
import com.mibetro.common.ui.lifecycle.LifeCycleActivityLauncher;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.preferences.PrefManager;

public final class RootDispatchActivity extends Activity implements LifeCycleActivityLauncher {

	final String TAG = this.getClass().getSimpleName();
	
	final static Object _lock = new Object();
	static boolean _dispatching = false;
	
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
    	Log.d(TAG, "onCreate");
    	super.onCreate(savedInstanceState);
		// Not being the task root means it was launched into an existing task, so it closes
		// instead of dispatching again.
		if (!isTaskRoot()) {
			/*
			 * only the task root dispatches
			 */
			finish();
		} else {
			getContext().setLocale(PrefManager.getLocale(this));
			setContentView(R.layout.root_dispatch);
			
	    	// Created on the UI thread inside onCreate, so Runnables posted from the worker thread
	    	// run back on the UI thread.
	    	final Handler uiThreadHandler = new Handler();
			
	    	Log.d(TAG, "Before synchronized");
	    	synchronized (_lock) {
				if (_dispatching) {
					Log.d(TAG, "Skip duplicated dispatch");
				} else {
					_dispatching = true;
					new Thread(new Runnable() {
            @Override
            public void run() {
            	doDispatch(uiThreadHandler);
            }
					}).start();
				}
			}
			Log.d(TAG, "After synchronized");
		}
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }
    
    void doDispatch(final Handler uiThreadHandler) {
    	final ContextInit mibetroContext = (ContextInit)getApplication();
    	Log.d(TAG, "Before init context");
    	// Runs off the UI thread; navigation is posted only after it returns.
    	mibetroContext.initContext();
    	Log.d(TAG, "Post init context");
    	uiThreadHandler.post(new Runnable() {
  	      @Override
			public void run() {
  	    	  final LifeCycleActivitiesHelper lifeCycleActivitiesClasses = mibetroContext.getLifeCycleActivitiesHelper();
    	      lifeCycleActivitiesClasses.navigateToStackRoot(RootDispatchActivity.this, mibetroContext.isLoggedIn(), false);
    	      // Cleared under the same lock that guards the check in onCreate, so a waiting create
    	      // sees either the running dispatch or a finished one.
    	      synchronized (_lock) {
    	    	  _dispatching = false;
    	      }
  	      }
  	    });
    }
    
    /**
    *
    * @return {@link MibetroContext} current activity
    */
   protected final MibetroContext getContext() {
       return ((MibetroContext) getApplicationContext());
   }

    @Override
	public void startAppRootActivity(Intent intent) {
    	// A negative request code makes startActivityForResult act like startActivity, so no
    	// result comes back here.
    	startActivityForResult(intent, -1);
	}

	@Override
	public Activity getWrappedActivity() {
		return this;
	}

}
