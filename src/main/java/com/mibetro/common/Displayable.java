/*
 * Contract for objects that can return an LS value naming them for display.
 */
package com.mibetro.common;

import com.mibetro.common.localization.LS;

public interface Displayable {
    LS getDisplayableName();
}
