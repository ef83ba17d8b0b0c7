/*
 * A filter panel that lets the user pick one category from a chip cloud and a sort order from
 * tabs, writing both straight into the presenter's category and sort fields. Selecting a chip
 * stores its label as the category and remembers its index; deselecting clears both. The apply
 * button sends the remembered index to the listener, and reset clears the presenter state and
 * sends -1, so setListener is expected to have been called before either button is pressed. On the
 * first view creation of an instance, the chip matching the stored category is selected again.
 */
package com.fg.womenhistory.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment
import com.adroitandroid.chipcloud.ChipCloud
import com.adroitandroid.chipcloud.ChipListener
import com.fg.womenhistory.MainMenu
import com.fg.womenhistory.MyListener
import com.fg.womenhistory.R
import com.fg.womenhistory.ktl_util.thems
import com.fg.womenhistory.module_main.MainPresenter
import com.google.android.material.tabs.TabLayout

class PageFilter(presenter: MainPresenter? = null) : Fragment() {
    // The system restores the panel through the no-argument constructor; it then uses the
    // presenter of the screen it is shown on.
    val mainPresenter: MainPresenter by lazy { presenter ?: (requireActivity() as MainMenu).mainPresenter }
    var pageNumber: Int = 0
    var backColor: Int = 0
    private var art_: String? = null
    private var cat: String? = null
    private lateinit var chipCloud: ChipCloud
    /**
     * Labels loaded from R.array.rubr in onCreateView; chip indices index into this array.
     */
    private var arr: Array<String>? = null
    /**
     * Index of the currently selected chip, or -1 when none is selected; this is what the apply
     * button reports.
     */
    private var ind: Int = -1
    /**
     * Set after the first onCreateView so the chip restore below runs only once per instance.
     */
    private var isLoad=false

    private var myListener: MyListener? = null

    fun setArt(art: String?) {
        art_ = art
    }

    fun setCategory(cat: String?) {
        this.cat = cat
    }

    fun setListener(myListener: MyListener?) {
        this.myListener = myListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Wraps the activity with the theme returned by the thems() extension, so views inflated
        // below take that theme.
        val contextThemeWrapper: Context = ContextThemeWrapper(
                requireActivity(),
                requireContext().thems()
        )
        // clone the inflater using the ContextThemeWrapper
        val themedInflater = inflater.cloneInContext(contextThemeWrapper)
        val view = themedInflater.inflate(R.layout.frag_filter, null)
        val chipCloud = view.findViewById<ChipCloud>(R.id.chip_cloudwer)
        val tabLayout = view.findViewById<TabLayout>(R.id.tabLay)
        val btn: Button = view.findViewById(R.id.button10)
        view.findViewById<Button>(R.id.buttonReset).setOnClickListener {
            // Reset clears the category and the chosen chip, sets sort back to tab 0 and reports -1,
            // the same value as "no chip".
            mainPresenter.category = ""
            mainPresenter.sort = 0
            ind = -1
            myListener!!.onclick(-1)
        }
        Log.i("PageFilterw", "onCreateView: ")
        arr = resources.getStringArray(R.array.rubr)
        // Shows the stored sort as the selected tab; an out-of-range index gives null and selects
        // nothing. This runs before the tab listener is added, so it does not write sort back.
        tabLayout.getTabAt(mainPresenter.sort)?.select()
        Log.i("PageFilterw", "onCreateView: "+mainPresenter.sort)
        ChipCloud.Configure()
            .chipCloud(chipCloud)
            .labels(arr)
            .deselectedColor(Color.parseColor("#ffffff"))
            .deselectedFontColor(Color.parseColor("#ffffff"))
            .chipListener(object : ChipListener {
                override fun chipSelected(index: Int) {

                    Log.i("arrTag_", "" + index.toString())
                    // The category is the label text, not the index: chip 2 stores arr[2].
                    mainPresenter.category = arr!![index]
                    ind = index
                }

                override fun chipDeselected(index: Int) {
                    ind = -1;
                    mainPresenter.category = ""
                    Log.i("arrTag_uncheck ", "" + index.toString())
                }

            })
            .build()

        // restore the previously chosen category chip once
        if(mainPresenter.category.length>0&&!isLoad) for (index in arr?.indices!!) {
            // Matches by label text against the stored category and selects that chip in the
            // cloud.
            if (arr!![index] == mainPresenter.category) {
                chipCloud.setSelectedChip(index)
            }
        }
        isLoad=true
        btn.setOnClickListener {
            // Passes the last chosen index, or -1 if no chip is selected or reset was pressed.
            myListener!!.onclick(ind)
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val tabLayout=requireView().findViewById<TabLayout>(R.id.tabLay)
                Log.i("tabLayout3", "selectedTabPosition: "+tabLayout.selectedTabPosition)
                // Sort is the 0-based tab position, the same index that getTabAt uses when the
                // view is built.
                mainPresenter.sort=requireView().findViewById<TabLayout>(R.id.tabLay).selectedTabPosition
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        return view
    }

    companion object {
        const val ARGUMENT_PAGE_NUMBER = "arg_page_number"

        /**
         * Hands the presenter to the constructor and sets no arguments bundle.
         */
        fun newInstance(presenter: MainPresenter): PageFilter {


            return PageFilter(presenter)


        }
    }
}
