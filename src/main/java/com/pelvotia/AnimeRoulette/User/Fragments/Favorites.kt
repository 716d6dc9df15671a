/*
 * Shows the first page of the stored user's favourites in a three-column grid. onCreateView reads
 * the user, builds the adapter over favArray and calls loadFavThisUser at offset "0". The callback
 * hides the progress bar on every outcome, but only a delivered list is appended and reveals the
 * view-all button. That button opens ViewAll with the user, their id and the type "fav". Attaching
 * requires a host implementing OnFragmentInteractionListener.
 */
package com.pelvotia.AnimeRoulette.User.Fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Classes.Adapters.AnimeViewAdapter
import com.pelvotia.AnimeRoulette.Classes.GridItemDecoration
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Model.User
import com.pelvotia.AnimeRoulette.ViewAll

/**
 * The first page of the user's own favourites, with a button that opens all of them in ViewAll.
 */
class Favorites : Fragment() {
    /**
     * The adapter reads this list directly, so it is filled in place and then notified.
     */
    private var favArray: ArrayList<AnimeModel> = ArrayList()
    private lateinit var favAdpater: AnimeViewAdapter
    private lateinit var progressBar: ProgressBar
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_favorites, container, false)
        // The non-null cast throws if nothing is stored under "user", so this screen needs a
        // signed-in user.
        val user: User = Init().getSerializable(this.requireActivity(), "user", User::class.java) as User

        progressBar = root.findViewById(R.id.favorites_bar)
        val favList = root.findViewById<RecyclerView>(R.id.favorites_recycle)
        favAdpater = AnimeViewAdapter(favArray)
        favList.layoutManager = GridLayoutManager(requireContext(), 3)
        favList.itemAnimator = DefaultItemAnimator()
        favList.addItemDecoration(GridItemDecoration(0, 3))
        favList.adapter = favAdpater
        val viewAll = root.findViewById<TextView>(R.id.view_all_btn_favorites)
        // ViewAll gets the whole user as well as its id; the "fav" type picks the favourites
        // listing there.
        viewAll.setOnClickListener {
            val intent = Intent(context, ViewAll::class.java).apply {
                putExtra("user", user)
                putExtra("uid", user.user_id)
                putExtra("type", "fav")
            }
            startActivity(intent)
        }
        // Offset "0" asks for the first page only; ViewAll shows the rest.
        loadFavThisUser(user.user_id, "0", user.token, viewAll)
        return root
    }

    private fun loadFavThisUser(userId: String, offset: String, token: String, viewAll: TextView) {
        RestFunctions().getFav(userId, offset, token) {
            // Hidden before the null check, so a failed load ends with an empty grid and the
            // view-all button left as it was.
            progressBar.visibility = View.INVISIBLE
            it?.let {
                favArray.addAll(it)
                favAdpater.notifyDataSetChanged()
                viewAll.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Fails with a RuntimeException unless the host implements the interface.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

}
