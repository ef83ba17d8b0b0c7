package com.fg.womenhistory.module_main

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.fg.womenhistory.fragments.ResultSignIn
import com.fg.womenhistory.ktl_util.Article

/**
 * AddToEndStrategy keeps each call queued and replays it in order to any view attached later. The
 * one-off actions (messages, errors, opening an article, sign-in, share, back, e-mail) use
 * OneExecutionStateStrategy: each runs once, on the view attached then or, with none, on the next
 * one.
 */
interface MainView : MvpView {

    @StateStrategyType(AddToEndStrategy::class)
    fun progress(isAct: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showMessage(msg: String)

    @StateStrategyType(AddToEndStrategy::class)
    fun setDataApi(list: List<Article>)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun shareApp()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun popBack()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showPost()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun sendEmail()

    @StateStrategyType(AddToEndStrategy::class)
    fun lastIndex(last:Int)

    /**
     * Overloaded with the Int form below; each overload gets its own command class.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun ShowError(ex:Exception)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun ShowError(msgInt:Int)

    @StateStrategyType(AddToEndStrategy::class)
    fun updateInfo(res:ResultUpdate)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun Auth(res: ResultSignIn)
}
