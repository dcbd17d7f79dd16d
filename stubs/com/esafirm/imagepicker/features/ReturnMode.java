// Stand-in for the image picker library: how the picker returns its result.
package com.esafirm.imagepicker.features;

/** Return mode of the picker; only ALL is used. */
public enum ReturnMode {
    ALL
}
