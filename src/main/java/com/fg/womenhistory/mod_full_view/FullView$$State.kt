/*
 * Each FullView call is recorded as a command and forwarded to every attached view. beforeApply
 * queues the command first, so a call made while no view is attached is kept and replayed later
 * through the command's apply. afterApply runs only once live views have received the call.
 */
package com.fg.womenhistory.mod_full_view

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy

// Класс для сохраниения состояния вью
open class `FullView$$State` : MvpViewState<FullView>(), FullView {

    override fun loadView() {
        val command = LoadViewCommand()
        mViewCommands.beforeApply(command)

        // With no view attached, the method returns early, leaving the command queued for replay
        // and skipping afterApply.
        if (hasNotView()) {
            return
        } else {
            for (view: FullView in mViews) {
                view.loadView()
            }
        }

        mViewCommands.afterApply(command)
    }

    /**
     * AddToEndStrategy appends every command, so repeated calls all replay in their original
     * order.
     */
    open inner class LoadViewCommand :ViewCommand<FullView>("loadView", AddToEndStrategy::class.java) {
        override fun apply(view: FullView) {
            view.loadView()
        }
    }

    override fun setSizeText(indSize: Int) {
        val command = SetSizeTextCommand(indSize)
        mViewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        } else {
            for (view:FullView in mViews) {
                view.setSizeText(indSize)
            }
        }
        mViewCommands.afterApply(command)

    }

    /**
     * indSize is kept in a field so that replay passes the same value the original call received.
     */
    open inner class SetSizeTextCommand(@JvmField val indSize: Int) : ViewCommand<FullView>("setSizeText", AddToEndStrategy::class.java) {
        override fun apply(view: FullView) {
            view.setSizeText(indSize)
        }
    }
}
