/*
 * Marker view interface; it adds no methods beyond those of MvpView.
 */
package com.arellomobile.mvp;

public interface DefaultView extends MvpView {
}
