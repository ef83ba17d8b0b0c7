package com.fg.womenhistory

/**
 * Single-value callback: a position, a result code (1 / -1) or an id, as each caller defines it.
 */
interface MyListener {
    fun onclick(position: Int)
}
