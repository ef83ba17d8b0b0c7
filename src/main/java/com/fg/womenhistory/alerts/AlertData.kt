/*
 * Lets the user edit one stored text value in a dialog. It shows the given title, prefills the
 * field with the preference stored under key, and hands the edited text to the presenter's view
 * state as a ResultUpdate.Name when saved. Saving here only passes the text on and does not write
 * the preference; cancel closes the dialog with nothing passed on.
 */
package com.fg.womenhistory.alerts

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.fg.womenhistory.R
import com.fg.womenhistory.ktl_util.getPref
import com.fg.womenhistory.module_main.MainPresenter
import com.fg.womenhistory.module_main.ResultUpdate

class AlertData(private val activity: Activity, private val key: String, private val title: String, private val presenter: MainPresenter) : Dialog(activity, R.style.AppTheme){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Gives the full-screen dialog a half-transparent white backdrop instead of the theme's
        // background.
        window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80FFFFFF")))
        setContentView(R.layout.lay_get_data)

        val tvAlertDataTitle = findViewById<TextView>(R.id.tvAlertDataTitle)
        tvAlertDataTitle.text = title

        val edAlertData = findViewById<EditText>(R.id.edAlertData)
        // The key is used only for this prefill, so the dialog opens with the currently stored
        // value.
        edAlertData.setText(activity.getPref(key))

        val btAlertDataSave = findViewById<Button>(R.id.btAlertDataSave)
        btAlertDataSave.setOnClickListener {
            val data = edAlertData.text.toString()
            // Text of two or more characters is accepted, so "Al" passes, while "A" or an empty
            // field does nothing and the dialog stays open.
            if (data.length > 1){
                presenter.viewState.updateInfo(ResultUpdate.Name(data))
                dismiss()
            }
        }

        val btAlertDataCancel = findViewById<Button>(R.id.btAlertDataCancel)
        btAlertDataCancel.setOnClickListener {
            dismiss()
        }

    }

}
