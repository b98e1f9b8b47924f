// Stand-in for the unserved com.foamtrace:photopicker library: pick one photo or several.
package com.foamtrace.photopicker;

public enum SelectModel {
    SINGLE, MULTI
}
