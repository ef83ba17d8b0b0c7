package com.fg.womenhistory.alerts

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.widget.ListView
import com.fg.womenhistory.AdapterStyle
import com.fg.womenhistory.MyListener
import com.fg.womenhistory.R
import com.fg.womenhistory.ktl_util.setPref

/**
 * Theme picker: one row per theme, in the order of the "thems" pref that getThem and setThem
 * read. A tap stores the position and hands it to the listener.
 */
class AlertColorStyle(private val activity: Activity, private val listener: MyListener, them: Int) : Dialog(activity, them) {

    private val styles = intArrayOf(
        R.style.AppTheme, R.style.AppTheme2, R.style.AppTheme7, R.style.AppTheme3,
        R.style.AppTheme4, R.style.AppTheme5, R.style.AppTheme6
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_style)
        // Each row is drawn in its theme's primary colour.
        val colors = styles.map { style ->
            val value = TypedValue()
            ContextThemeWrapper(activity, style).theme.resolveAttribute(R.attr.colorPrimary, value, true)
            value.data
        }.toIntArray()
        val listView = findViewById<ListView>(R.id.listStyle)
        listView.adapter = AdapterStyle(activity, colors)
        listView.setOnItemClickListener { _, _, position, _ ->
            activity.setPref("thems", position.toString())
            dismiss()
            listener.onclick(position)
        }
    }
}
