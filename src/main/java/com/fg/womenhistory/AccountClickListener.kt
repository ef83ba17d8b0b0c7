/*
 * Handles a tap on the account control: it closes the navigation drawer if it is open. It then
 * either asks the presenter's view state to show an auth alert, when isRegistr reports no
 * registration, or shows a log-out dialog.
 */
package com.fg.womenhistory

import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.fg.womenhistory.ktl_util.isRegistr
import com.fg.womenhistory.module_main.ResultUpdate

internal class AccountClickListener(private val mainMenu: MainMenu) : View.OnClickListener {
    override fun onClick(v: View) {
        if (mainMenu.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            mainMenu.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }

        if (!mainMenu.isRegistr()) {
            mainMenu.mainPresenter.viewState.updateInfo(
                    ResultUpdate.AuthAlert()
            )
        } else {
            // The dialog is kept in mainMenu.alertLogOut, and only a callback value of 1 signs the
            // user out; any other value leaves the session as it is.
            mainMenu.alertLogOut = AlertLogOut(mainMenu, object : MyListener {
                override fun onclick(i: Int) {
                    if (i == 1) {
                        mainMenu.signOut()
                    }
                }
            })
            (mainMenu.alertLogOut!!).show()
        }
    }
}
