// Stand-in for MPAndroidChart's Highlight (com.github.PhilJay:MPAndroidChart, not served): handed to the listener with the tapped bar's entry.
package com.github.mikephil.charting.highlight;

/**
 * This holds no fields, unlike MPAndroidChart's Highlight, which names the tapped x index and data
 * set.
 */
public class Highlight {
}
