/*
 * Lets a step supply a localized title.
 */
package com.mibetro.corrigonet.newwo;

import com.mibetro.common.localization.LS;

public interface StepWithUI {
   LS getTitle();
}
