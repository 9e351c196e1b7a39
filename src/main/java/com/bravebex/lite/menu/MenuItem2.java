/*
 * Plain data for one drawer row, filled in and read by callers.
 */
package com.bravebex.lite.menu;

// A row of the side drawer.
public class MenuItem2 {
    public String title;
    public int iconResId;
}
