/*
 * Shows one user's posts in a vertical list and opens ViewAll for the full set. onCreateView reads
 * the User saved under "user", builds an AnrClubAdapter on animeArray and wires it into the
 * RecyclerView. It then starts loadThisUserPosts at offset "0". The request's callback appends to
 * animeArray and refreshes the adapter, so that list is the state shared between the loader and
 * the list view.
 */
package com.pelvotia.AnimeRoulette.User.Fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Classes.Adapters.AnrClubAdapter
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.AnrClubModel
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Model.User
import com.pelvotia.AnimeRoulette.ViewAll

/**
 * A simple [Fragment] subclass.
 * Use the [myPosts.newInstance] factory method to
 * create an instance of this fragment.
 */
class myPosts : Fragment() {
    /**
     * The adapter is built from this list in onCreateView, and loaded posts are appended here
     * before the adapter is told to redraw.
     */
    private var animeArray: ArrayList<AnrClubModel> = ArrayList()
    private lateinit var postsadpater: AnrClubAdapter
    private lateinit var progressBar: ProgressBar
    private var offset: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_my_posts, container, false)
        // The same User object supplies the id and token for the request and is handed on to
        // ViewAll.
        val user: User = Init().getSerializable(this.requireActivity(), "user", User::class.java) as User

        progressBar = root.findViewById(R.id.myposts_bar)
        val postList = root.findViewById<RecyclerView>(R.id.myposts_recycle)
        postsadpater = AnrClubAdapter(animeArray)
        postList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        postList.itemAnimator = DefaultItemAnimator()
        // Rows are separated by a vertical divider drawn with the divder_cards drawable.
        val decoration = DividerItemDecoration(
            requireContext(),
            DividerItemDecoration.VERTICAL
        )
        decoration.setDrawable(requireActivity().getDrawable(R.drawable.divder_cards)!!)
        postList.addItemDecoration(decoration)
        postList.adapter = postsadpater
        val viewAll = root.findViewById<TextView>(R.id.view_all_btn_posts)
        // Opens ViewAll with the whole user, the user's id and the type "post".
        viewAll.setOnClickListener {
            val intent = Intent(context, ViewAll::class.java).apply {
                putExtra("user", user)
                putExtra("uid", user.user_id)
                putExtra("type", "post")
            }
            startActivity(intent)
        }
        // The first load starts at offset "0", and the user's own id is given both as the posts'
        // owner and as the requesting user.
        loadThisUserPosts("0", user.user_id, user.user_id, progressBar, user.token, viewAll)
        return root
    }

    private fun loadThisUserPosts(
        offset: String,
        userId: String,
        thisUserId: String,
        progressBar: ProgressBar,
        token: String,
        viewAll: TextView
    ) {
        RestFunctions().getPostByUser(
            userId,
            thisUserId,
            offset,
            progressBar,
            token
        ) {
            // A non-null result is appended, the whole list is redrawn and only then is the
            // view-all link made visible. A null result hides the progress bar and leaves the link
            // as it was.
            it?.let {
                animeArray.addAll(it)
                postsadpater.notifyDataSetChanged()
                viewAll.visibility = View.VISIBLE
            } ?: run {
                progressBar.visibility = View.INVISIBLE
            }
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment. The parameters are not stored.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment myPosts.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            myPosts().apply {
                arguments = Bundle().apply {
                }
            }
    }
}
