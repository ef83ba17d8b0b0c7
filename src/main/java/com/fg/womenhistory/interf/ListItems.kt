package com.fg.womenhistory.interf

import com.fg.womenhistory.KonstArt

interface ListItems {
    /**
     * Receives the loaded articles; a null list may be passed.
     */
    fun getFire(ls: List<KonstArt>?)
}
