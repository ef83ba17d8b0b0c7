package com.fg.womenhistory.ktl_util

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * The list manager MainMenu uses for the one-column layout.
 */
class LinearLayoutManagerWrapper(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout)
