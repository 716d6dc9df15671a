/*
 * Lets the user type an anime title, offers matching titles as search suggestions and, once one is
 * picked, lists related anime under the search box. Typing goes through a one-second debounce in
 * onQueryTextChange. addSugesstions then asks RestFunctions.SearchWorker for matches and turns
 * their titles into a cursor for the SearchView's dropdown. Clicking a suggestion calls
 * DisplayAnime, which refills animeList in place; that is the same list the RecyclerView adapter
 * was built on.
 */
package com.pelvotia.AnimeRoulette.Fragments.Roulette

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Color
import android.os.Bundle
import android.provider.BaseColumns
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.cursoradapter.widget.SimpleCursorAdapter
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvotia.AnimeRoulette.Classes.Adapters.AnimeLikeAdapater
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.RestFunctions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AnimeLike : Fragment() {

    /**
     * Shared with animeAdapater by reference, so DisplayAnime only changes its contents and
     * notifies; reassigning it would leave the adapter on the old list.
     */
    private var animeList : ArrayList<AnimeModel> = ArrayList()
    /**
     * Keeps the models from every search, since it is never cleared; the suggestion click handler
     * looks up the picked title here.
     */
    private var oneAnime : ArrayList<AnimeModel> = ArrayList()
    /**
     * Holds titles from the latest search only, because addSugesstions clears it before each
     * request.
     */
    private var suggestions : ArrayList<String> = ArrayList()
    private lateinit var recyclerView: RecyclerView
    private lateinit var searchInput: SearchView
    private lateinit var cursorAdapter: SimpleCursorAdapter
    private lateinit var animeAdapater: AnimeLikeAdapater
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_anime_like, container, false)
        progressBar = rootView.findViewById(R.id.PrgAnimeLike)
        recyclerView = rootView.findViewById(R.id.recyler_anime_like)
        searchInput = rootView.findViewById(R.id.animeLike_search)
        animeAdapater = AnimeLikeAdapater(animeList)
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerView.adapter = animeAdapater
        val dividerItemDecoration = DividerItemDecoration(
            recyclerView.context,
            RecyclerView.VERTICAL,
        )
        val divderDrawable = requireActivity().getDrawable(R.drawable.divder_cards)

        dividerItemDecoration.setDrawable(divderDrawable!!)
        recyclerView.addItemDecoration(dividerItemDecoration)

        // Maps the suggestion column to the first text view of the two-line row, so each row shows
        // only a title; the adapter has no cursor until the first results arrive.
        val from = arrayOf(SearchManager.SUGGEST_COLUMN_TEXT_1)
        val to = intArrayOf(android.R.id.text1)
        cursorAdapter = SimpleCursorAdapter(
            context,
            android.R.layout.simple_list_item_2,
            null,
            from,
            to,
            SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER
        )

        //Debounce
        var lastInput: String = ""
        // Both are captured by the listener below: job is the pending delayed search and lastInput
        // the text it was started for.
        var job: Job? = null
        val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
        // A search still pending when the view goes is cancelled with it.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) scope.cancel()
        })

        searchInput.suggestionsAdapter = cursorAdapter
        searchInput.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                hideKeyboard()
                // Returning false lets the SearchView run its default submit handling after the
                // keyboard is hidden.
                return false
            }
            override fun onQueryTextChange(newText: String?): Boolean {
                // The spinner is shown on every change; nothing in this fragment hides it again,
                // and SearchWorker receives the progress bar.
                progressBar.visibility = View.VISIBLE
                // Cancelling restarts the wait, so typing "abc" and then "abcd" within a second
                // sends one search, for "abcd".
                job?.cancel()
                if (lastInput == newText) {
                    return true
                }
                lastInput = newText!!

                job = scope.launch {
                    // The check after the delay drops a search whose text was replaced meanwhile;
                    // the scope uses Dispatchers.Main, so addSugesstions is called on the main
                    // thread.
                    delay(1000L)
                    if (lastInput == newText) {
                        addSugesstions(newText)
                    }
                }
                return true
            }
        })
        searchInput.setOnSuggestionListener(object : SearchView.OnSuggestionListener {
            override fun onSuggestionSelect(position: Int): Boolean {
                return false
            }

            // Takes the title from the clicked row of the current cursor and writes it to the box
            // without submitting. Returning true tells the SearchView the click is handled.
            override fun onSuggestionClick(position: Int): Boolean {
                hideKeyboard()
                val cursor =
                    searchInput.suggestionsAdapter.getItem(position) as Cursor
                val selection =
                    cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1))
                searchInput.setQuery(selection, false)
                DisplayAnime(selection)

                // Finds the picked title among models from all searches and logs the first match.
                val Anime = oneAnime.filter { f -> f.title == selection }

                Log.i("ANIME",Anime[0].toString())
                return true
            }

        })
        // Tints the magnifier, the typed text and the clear button white through the AppCompat
        // SearchView's internal view ids.
        searchInput.findViewById<ImageView>(androidx.appcompat.R.id.search_mag_icon).setColorFilter(
            Color.WHITE
        )
        searchInput.findViewById<TextView>(androidx.appcompat.R.id.search_src_text).setTextColor(
            Color.WHITE
        )
        searchInput.findViewById<ImageView>(androidx.appcompat.R.id.search_close_btn).setColorFilter(
            Color.WHITE
        )
        return rootView

    }

    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AnimeLike().apply {
                arguments = Bundle().apply {

                }
            }
    }

    fun Context.hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
    /**
     * Does nothing if the fragment has no view or no activity.
     */
    fun Fragment.hideKeyboard() {
        view?.let { activity?.hideKeyboard(it) }
    }

    internal fun addSugesstions(searchedTitle : String?)
    {
        // CursorAdapter needs an _id column, so each row's id is its position: three results give
        // rows 0, 1 and 2.
        val cursor = MatrixCursor(
            arrayOf(
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1
            )
        )
        suggestions.clear()

        val helper = RestFunctions()
        // A null result leaves the current suggestions untouched.
        helper.SearchWorker(searchedTitle!!,progressBar) { it ->
            if (it != null) {
                for (item in it) {
                    suggestions.add(item.title)
                    oneAnime.addAll(it)
                }
                if (searchedTitle != null) {
                    for (suggestion in suggestions.withIndex()) {
                        cursor.addRow(
                            arrayOf(
                                suggestion.index,
                                suggestion.value
                            )
                        )
                    }
                }
                // changeCursor swaps in the new rows and closes the previous cursor.
                cursorAdapter.changeCursor(cursor)
                cursorAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun DisplayAnime(title : String?) {

        // Clearing first removes old results from screen while the request runs.
        animeList.clear()
        animeAdapater.notifyDataSetChanged()
        val helper = RestFunctions()
        helper.getAnimeLike(title!!) { it ->
            if (it != null) {
                animeList.addAll(it)
                animeAdapater.notifyDataSetChanged()
            }else if (isAdded){
                Toast.makeText(
                    requireContext(),
                    requireContext().getString(R.string.unknownError),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
