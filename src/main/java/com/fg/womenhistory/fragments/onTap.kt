/*
 * Callback that a page calls when its image is tapped.
 */
package com.fg.womenhistory.fragments

interface onTap {
    fun onClick();
}
