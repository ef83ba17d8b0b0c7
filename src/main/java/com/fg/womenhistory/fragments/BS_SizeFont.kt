/*
 * Lets the user pick one of four text sizes in a bottom sheet and stores the choice under the
 * preference "sz_text" as "0" to "3". On opening, the saved value checks the matching radio
 * button. Each later change writes the new value and calls the listener so the article screen can
 * apply it. The close button dismisses the sheet without changing anything.
 */
package com.fg.womenhistory.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import com.fg.womenhistory.MyListener
import com.fg.womenhistory.R
import com.fg.womenhistory.ktl_util.getPref
import com.fg.womenhistory.ktl_util.setPref
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class BS_SizeFont(sizeListener: MyListener? = null): BottomSheetDialogFragment() {
    // The system restores the sheet through the no-argument constructor; a choice then re-applies
    // the size on the article screen that the sheet belongs to.
    val listener: MyListener by lazy {
        sizeListener ?: object : MyListener {
            // The fallback ignores res and reloads the size from preferences. It needs the sheet
            // to be shown as a child of a FullFragment.
            override fun onclick(res: Int) = (requireParentFragment() as FullFragment).loadSize()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_size_font,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Closes the sheet and leaves the stored size as it is.
        requireView().findViewById<Button>(R.id.button7).setOnClickListener {
            this.dismiss()
        }

        // Restore the saved font size selection
        val szFont: Int? = activity?.let { it.getPref("sz_text")?.toInt() }

        val radioGroup: RadioGroup = requireView().findViewById(R.id.radioGroup)
        // For null, or a number outside 0 to 3, no button is checked.
        when (szFont) {
            0 -> {
                radioGroup.check(R.id.radioButton)
            }
            1 -> {
                radioGroup.check(R.id.radioButton2)
            }
            2 -> {
                radioGroup.check(R.id.radioButton3)
            }
            3 -> {
                radioGroup.check(R.id.radioButton4)
            }
        }

        // The listener is attached only after the saved choice is restored, so that restore
        // neither writes the preference again nor triggers a reload.
        requireView().findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener{ group, checkedId ->
            Log.i("imAddImg", "radioston4: $checkedId")
            when(checkedId){
                R.id.radioButton -> {
                    Log.i("imAddImg", "radioButton: ")
                    activity?.let { it.setPref("sz_text", "0") }
                }
                R.id.radioButton2 -> {
                    Log.i("imAddImg", "radioButton2: ")
                    activity?.let { it.setPref("sz_text", "1") }
                }
                R.id.radioButton3 -> {
                    Log.i("imAddImg", "radioButton3: ")
                    activity?.let { it.setPref("sz_text", "2") }
                }
                R.id.radioButton4 -> {
                    Log.i("imAddImg", "radioButton4: ")
                    activity?.let { it.setPref("sz_text","3") }
                }
            }
            // Runs after every change, always passing 0. The stored preference, not this argument,
            // tells the receiver which size was chosen.
            listener.onclick(0)
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
