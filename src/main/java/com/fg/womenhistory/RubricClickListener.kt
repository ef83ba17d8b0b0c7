/*
 * Applies a rubric chosen from a list: it toggles the filter panel, resets the paging counters and
 * records the selected rubric, with -1 meaning none. If the presenter already has a non-empty
 * category, the list is cleared and reloaded under that category's label. Otherwise the rubric is
 * cleared and the list is rebuilt under a label chosen by sort.
 */
package com.fg.womenhistory

import android.util.Log
import android.widget.TextView

internal class RubricClickListener(private val mainMenu: MainMenu) : MyListener {

    override fun onclick(i: Int) {
        mainMenu.openHideFilter()
        mainMenu.lastIndex = 0
        mainMenu.maxSize = 0
        // An index of -1 stores an empty string; any other index is looked up in arrRub, so it
        // must be within that array.
        mainMenu.rubStr = if(i != -1) mainMenu.arrRub[i] else ""

        Log.i("myList32ry", "rubStr: ${mainMenu.rubStr}")

        if ((mainMenu.mainPresenter.category.length) > 0) {

            mainMenu.endLine = false

            mainMenu.findViewById<TextView>(R.id.tvFilter).text = mainMenu.mainPresenter.category
            Log.i("isNotEmpty", "rubStr: ${mainMenu.rubStr}")
            mainMenu.mainPresenter.list.clear()
            mainMenu.adapter?.notifyDataSetChanged()
            mainMenu.reloadData()


        } else {

            mainMenu.endLine = false
            mainMenu.mainPresenter.list.clear()

            mainMenu.rubStr = ""

            mainMenu.findViewById<TextView>(R.id.tvFilter).text =
                    if (mainMenu.mainPresenter.sort == 0) mainMenu.getString(R.string.menu_fresh) else mainMenu.getString(R.string.menu_pop)

            mainMenu.mainPresenter.filter = (
                    if (mainMenu.mainPresenter.sort == 0) mainMenu.getString(R.string.menu_fresh) else mainMenu.getString(R.string.menu_pop)
            )
            mainMenu.mainPresenter.list.clear()
            mainMenu.mainPresenter.updateList()
            mainMenu.reloadData()

        }

    }
}
