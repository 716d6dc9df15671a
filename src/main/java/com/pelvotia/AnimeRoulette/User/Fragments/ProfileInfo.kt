/*
 * Lists anime recommended from the stored user's favourites. onCreateView builds the grid over
 * recArray, then reads the user from Perf. With a user, getRecFav runs with their id, and its
 * callback hides the progress bar and appends any list it gets. With no user, the bar is hidden at
 * once and a login alert appears instead. Attaching requires a host implementing
 * OnFragmentInteractionListener.
 */
package com.pelvotia.AnimeRoulette.User.Fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Classes.Adapters.AnimeViewAdapter
import com.pelvotia.AnimeRoulette.Classes.Alert
import com.pelvotia.AnimeRoulette.Classes.GridItemDecoration
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.Services.RestFunctions

/**
 * "For you": anime recommended from the stored user's favourites. A guest is asked to log in.
 */
class ProfileInfo : Fragment() {
    /**
     * Shared with recAdapter, so results are added in place and followed by notifyDataSetChanged.
     */
    private val recArray = ArrayList<AnimeModel>()
    private lateinit var recAdapter: AnimeViewAdapter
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
        val root = inflater.inflate(R.layout.fragment_profile_info, container, false)
        progressBar = root.findViewById(R.id.profile_info_bar)
        val recList = root.findViewById<RecyclerView>(R.id.profile_info_recycle)
        recAdapter = AnimeViewAdapter(recArray)
        recList.layoutManager = GridLayoutManager(requireContext(), 3)
        recList.itemAnimator = DefaultItemAnimator()
        recList.addItemDecoration(GridItemDecoration(0, 3))
        recList.adapter = recAdapter

        // A null result means no user is stored, and the fragment treats that as a guest.
        val user = Perf(requireActivity()).getPrefObj("user")
        if (user != null) {
            RestFunctions().getRecFav(user.user_id) {
                // Hidden on every reply, so a null reply leaves the grid empty with no message.
                progressBar.visibility = View.INVISIBLE
                it?.let {
                    recArray.addAll(it)
                    recAdapter.notifyDataSetChanged()
                }
            }
        } else {
            // No request runs on this path, so the bar is hidden here or it would keep spinning.
            progressBar.visibility = View.INVISIBLE
            Alert().showInfo(requireActivity(), getString(R.string.title_activity_login), getString(R.string.pleaseLogin))
        }
        return root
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
