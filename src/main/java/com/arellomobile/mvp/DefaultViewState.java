/*
 * Final view state typed to the base MvpView, adding no members.
 */
package com.arellomobile.mvp;

import com.arellomobile.mvp.viewstate.MvpViewState;

public final class DefaultViewState extends MvpViewState<MvpView> {
}
