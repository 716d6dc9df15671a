package com.pelvotia.AnimeRoulette.Classes

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page once the last visible row comes within a few rows of the end of the
 * list. A GridLayoutManager is a LinearLayoutManager, so both are taken here; for a grid the
 * distance is counted in whole rows.
 */
abstract class EndlessRecyclerViewScrollListener(private val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    private val visibleThreshold =
        if (layoutManager is GridLayoutManager) ROWS_AHEAD * layoutManager.spanCount else ROWS_AHEAD

    // Pages are counted from the first one, which the callers load themselves.
    private var currentPage = 0
    private var previousTotalItemCount = 0

    // True from a request until the list grows; the list starts empty, waiting for its first page.
    private var loading = true

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val totalItemCount = layoutManager.itemCount
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

        // The list was emptied (a new filter, a refresh): start counting pages again.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0
            previousTotalItemCount = totalItemCount
            loading = totalItemCount == 0
        }

        // The page asked for has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }

        if (!loading && lastVisibleItemPosition + visibleThreshold >= totalItemCount) {
            currentPage++
            loading = true
            onLoadMore(currentPage, totalItemCount, view)
        }
    }

    /**
     * Called once per page as the end of the list nears; [page] counts the extra pages asked for.
     */
    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)

    companion object {
        private const val ROWS_AHEAD = 5
    }
}
