/*
 * Shared fully opaque ARGB color constants; the emergency color reuses the highlight red.
 */
package com.mibetro.common.utils;

public class CommonColors
{
    public final static int COLOR_HIGHLIGHT_RED = 0xffE00000;
    public final static int COLOR_EMERGENCY = COLOR_HIGHLIGHT_RED;
    public final static int COLOR_MIBETRO_ORANGE = 0xfff58027;
    
    private CommonColors()
    {
    }    
}
