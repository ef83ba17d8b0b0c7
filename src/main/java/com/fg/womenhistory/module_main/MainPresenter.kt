package com.fg.womenhistory.module_main

import android.content.Context
import android.view.View
import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import com.fg.womenhistory.Fire
import com.fg.womenhistory.ktl_util.Article
import com.fg.womenhistory.ktl_util.saveFavorID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds the feed's state (the shown list, its label, sort, category and the opened article) and
 * loads pages from Fire. The loads are suspend functions that the view runs on Dispatchers.IO;
 * their results go out through viewState on the main thread, and every load ends with setDataApi,
 * even on failure.
 */
@InjectViewState
class MainPresenter : MvpPresenter<MainView>() {

    val list = ArrayList<Article>()
    var filter = ""
    /** 0 fresh (by time), 1 popular (by views): the positions of the filter tabs. */
    var sort = 0
    /** The chosen rubric, "" for none. */
    var category = ""
    var article: Article? = null
    private val fire = Fire()

    private suspend fun load(block: suspend () -> Unit) {
        withContext(Dispatchers.Main) { viewState.progress(true) }
        try {
            block()
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { viewState.ShowError(e) }
        }
        withContext(Dispatchers.Main) {
            viewState.progress(false)
            viewState.setDataApi(list)
        }
    }

    /** The first page of the fresh feed. */
    suspend fun refresh() {
        list.clear()
        get()
    }

    /** The next page by id: below the last shown article, or from the newest one. */
    suspend fun get() = load {
        val cursor = if (list.isEmpty()) fire.LastId() + 1 else list.last().id
        withContext(Dispatchers.Main) { viewState.lastIndex(cursor) }
        list.addAll(fire.getData(cursor))
    }

    suspend fun getTop() = load {
        val top = fire.getTop()
        list.clear()
        list.addAll(top)
    }

    /** By time (sort 0) the pages append, from the time of the last article; by views the list is replaced. */
    suspend fun getCategory(rub: String) = load {
        val time = if (list.isEmpty()) "" else list.last().time.toString()
        val page = fire.getCategory(rub, time, sort)
        if (sort != 0) list.clear()
        list.addAll(page)
    }

    /** The user's liked articles: the drawer counter, and with show the visible list. */
    suspend fun getFavorList(email: String, show: Boolean) = load {
        val favorites = fire.myList(email)
        withContext(Dispatchers.Main) { viewState.updateInfo(ResultUpdate.Favorite(favorites)) }
        if (show) {
            list.clear()
            list.addAll(favorites)
        }
    }

    /** Marks each liked article in the prefs and updates the drawer counter. */
    suspend fun refreshFav(email: String, context: Context) {
        try {
            val favorites = fire.myList(email)
            context.saveFavorID(favorites)
            withContext(Dispatchers.Main) { viewState.updateInfo(ResultUpdate.Favorite(favorites)) }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { viewState.ShowError(e) }
        }
    }

    fun updateList() {
        viewState.setDataApi(list)
    }

    fun onClickItem(article: Article, view: View?) {
        this.article = article
        viewState.showPost()
    }
}
