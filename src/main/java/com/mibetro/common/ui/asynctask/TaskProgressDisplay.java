package com.mibetro.common.ui.asynctask;

import com.mibetro.common.localization.LS;

/** This is a base interface for tasks's progress display */
public interface TaskProgressDisplay {
  /** Updates progress message. Thread safe. */
  void setProgressMessage(LS message);
}
