package com.fg.womenhistory.module_main

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.fg.womenhistory.fragments.ResultSignIn
import com.fg.womenhistory.ktl_util.Article

/**
 * Every method uses AddToEndStrategy, so each call stays queued and is replayed in order to any
 * view attached later, one-off actions like popBack included.
 */
interface MainView : MvpView {

    @StateStrategyType(AddToEndStrategy::class)
    fun progress(isAct: Boolean)

    @StateStrategyType(AddToEndStrategy::class)
    fun showMessage(msg: String)

    @StateStrategyType(AddToEndStrategy::class)
    fun setDataApi(list: List<Article>)

    @StateStrategyType(AddToEndStrategy::class)
    fun shareApp()

    @StateStrategyType(AddToEndStrategy::class)
    fun popBack()

    @StateStrategyType(AddToEndStrategy::class)
    fun showPost()

    @StateStrategyType(AddToEndStrategy::class)
    fun sendEmail()

    @StateStrategyType(AddToEndStrategy::class)
    fun lastIndex(last:Int)

    /**
     * Overloaded with the Int form below; each overload gets its own command class.
     */
    @StateStrategyType(AddToEndStrategy::class)
    fun ShowError(ex:Exception)

    @StateStrategyType(AddToEndStrategy::class)
    fun ShowError(msgInt:Int)

    @StateStrategyType(AddToEndStrategy::class)
    fun updateInfo(res:ResultUpdate)

    @StateStrategyType(AddToEndStrategy::class)
    fun Auth(res: ResultSignIn)
}
