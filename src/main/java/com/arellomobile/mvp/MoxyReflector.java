/*
 * Static registries are filled once in class initializers and map classes to prebuilt helper
 * instances that callers look up by Class key. Presenter binders and strategies are returned as
 * the stored objects themselves, while view states come from a provider cast to ViewStateProvider.
 * Every lookup returns null for an unregistered class.
 */
package com.arellomobile.mvp;

import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.fg.womenhistory.MainMenu;
import com.fg.womenhistory.MainMenu$$PresentersBinder;
import com.fg.womenhistory.ProfileActivity;
import com.fg.womenhistory.ProfileActivity$$PresentersBinder;
import com.fg.womenhistory.mod_full_view.FullPresenter;
import com.fg.womenhistory.mod_full_view.FullPresenter$$ViewStateProvider;
import com.fg.womenhistory.module_main.MainPresenter;
import com.fg.womenhistory.module_main.MainPresenter$$ViewStateProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lookup tables from presenters, views and strategy classes to their generated helpers.
 */
@SuppressWarnings("unused")
public final class MoxyReflector {
	/**
	 * Keyed by presenter class; each value must implement ViewStateProvider, or getViewState
	 * throws ClassCastException at the cast.
	 */
	private static Map<Class<?>, Object> sViewStateProviders = new HashMap<>();

	static {
		// Presenter class -> generated view state provider
		sViewStateProviders.put(FullPresenter.class, new FullPresenter$$ViewStateProvider());
		sViewStateProviders.put(MainPresenter.class, new MainPresenter$$ViewStateProvider());
	}

	/**
	 * Each view class maps to a fixed-size list from Arrays.asList, so callers cannot add or
	 * remove binders.
	 */
	private static Map<Class<?>, List<Object>> sPresenterBinders = new HashMap<Class<?>, List<Object>>();

	static {
		// View class -> generated presenter binders
		sPresenterBinders.put(MainMenu.class, Arrays.<Object>asList(new MainMenu$$PresentersBinder()));
		sPresenterBinders.put(ProfileActivity.class, Arrays.<Object>asList(new ProfileActivity$$PresentersBinder()));
	}

	private static Map<Class<?>, Object> sStrategies = new HashMap<>();

	static {
		// One shared instance, so every lookup of this strategy class returns the same object.
		sStrategies.put(AddToEndStrategy.class, new AddToEndStrategy());
	}

	public static List<Object> getPresenterBinders(final Class<?> cls) {
		return sPresenterBinders.get(cls);
	}

	public static Object getStrategy(final Class<?> cls) {
		return sStrategies.get(cls);
	}

	/**
	 * Returns a new view state for the given presenter class, or null if none is registered.
	 */
	public static Object getViewState(final Class<?> cls) {
		final ViewStateProvider provider = (ViewStateProvider) sViewStateProviders.get(cls);

		return provider == null ? null : provider.getViewState();
	}
}
