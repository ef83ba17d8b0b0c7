/*
 * Turns each MainView call into a ViewCommand, hands it to the command queue, then delivers it to
 * every attached view. Every method follows the same order: build the command, call beforeApply,
 * return early if no view is attached, call each view, then call afterApply. The inner command
 * classes keep the call's arguments so that apply can replay the same call on a view attached
 * later. The strategy class passed to each command matches the one declared on MainView and
 * decides whether the queued call outlives delivery.
 */
package com.fg.womenhistory.module_main

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.fg.womenhistory.fragments.ResultSignIn
import com.fg.womenhistory.ktl_util.Article

// Forwards each call to the attached views and queues it as a command for views attached later.
class `MainView$$State` : MvpViewState<MainView>(), MainView {

    /**
     * Sign-in results are one-off. The command is queued before delivery, so with no view attached
     * the early return leaves it waiting for the next view. afterApply removes it only after a
     * view has received it.
     */
    override fun Auth(res: ResultSignIn) {
        val command = AuthCommand(res)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.Auth(res)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Holds res so that apply can repeat the exact call on a view that attaches while the command
     * is still queued.
     */
    inner class AuthCommand(val res: ResultSignIn) :
        ViewCommand<MainView>("Auth", OneExecutionStateStrategy::class.java) {

        override fun apply(view: MainView) {
            view.Auth(res)
        }
    }

    /**
     * Under AddToEndStrategy every update stays queued after delivery. A view attached later
     * replays all of them in order: Photo then Name gives it both, ending on the newest values.
     */
    override fun updateInfo(res: ResultUpdate) {
        val command = UpdateInfoCommand(res)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.updateInfo(res)
        }
        // For AddToEndStrategy, afterApply leaves the queue unchanged; it matters only for the
        // one-off commands.
        mViewCommands.afterApply(command)
    }

    inner class UpdateInfoCommand(val res: ResultUpdate) :
        ViewCommand<MainView>("updateInfo", AddToEndStrategy::class.java) {

        override fun apply(view: MainView) {
            view.updateInfo(res)
        }
    }

    /**
     * Both ShowError overloads are logged under the same name. The Int overload gets
     * ShowError1Command, so the two are told apart by class, not by name.
     */
    override fun ShowError(msgInt: Int) {
        val command = ShowError1Command(msgInt)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.ShowError(msgInt)
        }
        mViewCommands.afterApply(command)
    }

    inner class ShowError1Command(val msgInt: Int) :
        ViewCommand<MainView>("ShowError", OneExecutionStateStrategy::class.java) {

        override fun apply(view: MainView) {
            view.ShowError(msgInt)
        }
    }

    /**
     * The Exception object itself is kept, so a view attached later receives the same instance as
     * one attached now.
     */
    override fun ShowError(ex: Exception) {
        val command = ShowErrorCommand(ex)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.ShowError(ex)
        }

        mViewCommands.afterApply(command)
    }

    inner class ShowErrorCommand(val ex: Exception) :
        ViewCommand<MainView>("ShowError", OneExecutionStateStrategy::class.java) {

        override fun apply(view: MainView) {
            view.ShowError(ex)
        }
    }

    /**
     * Each call adds another command. Calling lastIndex(3) then lastIndex(7) with no view attached
     * means a new view sees 3, then 7, and is left at 7.
     */
    override fun lastIndex(last: Int) {
        val command = LastIndexCommand(last)

        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.lastIndex(last)
        }
        mViewCommands.afterApply(command)
    }

    inner class LastIndexCommand(val last: Int) :
        ViewCommand<MainView>("lastIndex", AddToEndStrategy::class.java) {

        override fun apply(view: MainView) {
            view.lastIndex(last)
        }
    }

    /**
     * Same pattern without arguments: with no view attached, the request waits in the queue and
     * fires once on the next view.
     */
    override fun sendEmail() {
        val command = SendEmailCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.sendEmail()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Argument-free commands hold no state, so each run simply performs the action.
     */
    inner class SendEmailCommand : ViewCommand<MainView>("sendEmail", OneExecutionStateStrategy::class.java) {

        override fun apply(view: MainView) {
            view.sendEmail()
        }
    }

    /**
     * Opening a post reaches every attached view at once. afterApply then drops the command, so
     * reattaching a view does not open the post again.
     */
    override fun showPost() {
        val command = ShowPostCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showPost()
        }

        mViewCommands.afterApply(command)
    }

    inner class ShowPostCommand : ViewCommand<MainView>("showPost", OneExecutionStateStrategy::class.java) {

        override fun apply(view: MainView) {
            view.showPost()
        }
    }

    /**
     * A back action called while no view is attached stays pending and pops on the next view that
     * attaches, which can be well after the call.
     */
    override fun popBack() {
        val command = PopBackCommand()

        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.popBack()
        }
        mViewCommands.afterApply(command)
    }

    inner class PopBackCommand : ViewCommand<MainView>("popBack", OneExecutionStateStrategy::class.java) {
        override fun apply(view: MainView) {
            view.popBack()
        }
    }

    override fun shareApp() {
        val command = ShareAppCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.shareApp()
        }
        mViewCommands.afterApply(command)
    }

    inner class ShareAppCommand : ViewCommand<MainView>("shareApp", OneExecutionStateStrategy::class.java) {
        override fun apply(view: MainView) {
            view.shareApp()
        }
    }

    /**
     * Each setDataApi call is kept, so a late view replays every list in call order and ends on
     * the last one.
     */
    override fun setDataApi(list: List<Article>) {
        val command = SetDataApiCommand(list)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.setDataApi(list)
        }

        mViewCommands.afterApply(command)
    }

    inner class SetDataApiCommand(val list: List<Article>) :
        ViewCommand<MainView>("setDataApi", AddToEndStrategy::class.java) {

        override fun apply(view: MainView) {
            view.setDataApi(list)
        }
    }

    /**
     * A message sent while no view is attached is not lost: it waits and is shown once on the next
     * view.
     */
    override fun showMessage(msg: String) {
        val command = ShowMessageCommand(msg)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showMessage(msg)
        }

        mViewCommands.afterApply(command)
    }

    inner class ShowMessageCommand(val msg: String) :
        ViewCommand<MainView>("showMessage", OneExecutionStateStrategy::class.java) {

        override fun apply(view: MainView) {
            view.showMessage(msg)
        }
    }

    /**
     * Progress toggles pile up in the queue. Calling true then false with no view attached makes a
     * new view show and then hide the indicator, ending hidden.
     */
    override fun progress(isAct: Boolean) {
        val command = ProgressCommand(isAct)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.progress(isAct)
        }

        mViewCommands.afterApply(command)
    }

    inner class ProgressCommand(val isAct: Boolean) :
        ViewCommand<MainView>("progress", AddToEndStrategy::class.java) {

        override fun apply(view: MainView) {
            view.progress(isAct)
        }
    }

}
