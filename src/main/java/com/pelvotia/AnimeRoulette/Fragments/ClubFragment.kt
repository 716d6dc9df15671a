/*
 * Shows a paged, sortable feed of club posts with a button that opens the chat screen and four
 * random avatar images. Posts are fetched through RestFunctions in pages and appended to
 * postsList, which the adapter reads directly. The offset and sort fields hold the paging state
 * shared by the first load, the sort spinner and the endless scroll listener. Selecting a sort or
 * recreating the view clears the list and starts again from offset 0, while scrolling appends the
 * next page. The chat link carries the saved user's username, token and premium flag.
 */
package com.pelvotia.AnimeRoulette.Fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvotia.AnimeRoulette.Chat
import com.pelvotia.AnimeRoulette.Classes.Adapters.AnrClubAdapter
import com.pelvotia.AnimeRoulette.Classes.Alert
import com.pelvotia.AnimeRoulette.Classes.EndlessRecyclerViewScrollListener
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.AnrClubModel
import com.pelvotia.AnimeRoulette.Classes.Models.onlineUsers
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.PicassoWorker
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Model.User
import com.pelvotia.AnimeRoulette.lingver.Lingver
import com.skydoves.powerspinner.PowerSpinnerView
import de.hdodenhof.circleimageview.CircleImageView
import java.io.Serializable
import kotlin.random.Random

class ClubFragment : Fragment() {

    private val onlineUsersList: ArrayList<onlineUsers> = ArrayList()
    /**
     * Null when no user is stored in preferences; the chat button then shows a login alert instead
     * of opening the chat.
     */
    private var user: User? = null

    private lateinit var chatBtn: LinearLayout
    private lateinit var image1: CircleImageView
    private lateinit var image2: CircleImageView
    private lateinit var image3: CircleImageView
    private lateinit var image4: CircleImageView


    /**
     * The same list instance is handed to the adapter, so adding to it and calling
     * notifyDataSetChanged is how new posts appear.
     */
    private val postsList: ArrayList<AnrClubModel> = ArrayList()
    private lateinit var userId: String
    private lateinit var progress:ProgressBar
    private lateinit var postsAdapter: AnrClubAdapter
    /**
     * Count of posts already requested, sent as a string; it grows by 20 per scroll load and
     * resets to 0 on a new sort.
     */
    private var offset = 0
    /**
     * Index of the selected spinner item, passed unchanged to every page request.
     */
    private var sort = 0
    private var endlessRecyclerViewScrollListener: EndlessRecyclerViewScrollListener? = null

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
        val view = inflater.inflate(R.layout.fragment_club, container, false)
        val postsRv = view.findViewById<RecyclerView>(R.id.anrclub_recycler)
        // Changing the sort restarts paging: the list is emptied, the offset goes back to 0 and
        // the first page is fetched with the new index. postsAdapter is assigned further down, but
        // this listener only runs on a selection after the view has been built.
        view.findViewById<PowerSpinnerView>(R.id.spinnerPosts).setOnSpinnerItemSelectedListener<String> { oldIndex, oldItem, newIndex, newItem ->
            sort = newIndex
            Log.i("Index",sort.toString())
            postsList.clear()
            postsAdapter.notifyDataSetChanged()
            offset = 0
            getPosts(userId, offset.toString(), sort)
        }

        progress = view.findViewById(R.id.anrclub_prgs)
        postsAdapter=AnrClubAdapter(postsList)

        // The user is read from preferences under "user"; without one, "0" is sent as the uid.
        user = Perf(requireActivity()).getPrefObj("user")
        userId = user?.user_id ?: "0"

        val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        postsRv.layoutManager=layoutManager
        postsRv.adapter = postsAdapter

        val dividerItemDecoration = DividerItemDecoration(postsRv.context, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(requireActivity().getDrawable(R.drawable.divder_cards)!!)
        postsRv.addItemDecoration(dividerItemDecoration)

        // Loads the first page before the scroll listener is attached; a recreated view starts
        // again from the first page.
        offset = 0
        postsList.clear()
        getPosts(userId, offset.toString(), sort)

        // Each load advances the offset before requesting, so after the first page the requests
        // use 20, then 40, and so on. No request is made while the activity is finishing.
        endlessRecyclerViewScrollListener = object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                offset += 20
                progress.visibility = View.VISIBLE
                if(!requireActivity().isFinishing){
                    getPosts(userId,offset.toString(),sort)
                }

            }
        }
        postsRv.addOnScrollListener(endlessRecyclerViewScrollListener as EndlessRecyclerViewScrollListener)

        chatBtn = view.findViewById(R.id.onlineUsers)
        chatBtn.setOnClickListener {
            if (user != null) {
                val chatActivity = Intent(context, Chat::class.java)
                chatActivity.putExtra("chatLink", returnChatLink())
                chatActivity.putExtra("user", user as Serializable)
                startActivity(chatActivity)
            } else {
                if (isAdded) {
                    Alert().showInfo(requireActivity(), getString(R.string.Login), getString(R.string.pleaseLogin))
                }
            }

        }
        image1 = view.findViewById(R.id.profile_1)
        image2 = view.findViewById(R.id.profile_2)
        image3 = view.findViewById(R.id.profile_3)
        image4 = view.findViewById(R.id.profile_4)

        setRandomAvatar()
        return view
    }

    /**
     * The link carries the username, token and premium flag. "ar" picks a separate chat host;
     * "pt", "en" and any other language keep the default. The user!! calls rely on callers
     * checking user first, as the chat button does.
     */
    private fun returnChatLink(): String {
        val cUsername = user!!.username
        val cToken = user!!.token

        var chatLink = "https://chat.club-server.example/chat/loader.php?u=" + cUsername + "&t=" + cToken + "&v=" + returnPermiumCode()

        //CHAT LINK
        when (Lingver.getInstance().getLanguage()) {
            "ar" -> chatLink = "https://chatar.club-server.example/chat/loader.php?u=" + cUsername + "&t=" + cToken + "&v=" + returnPermiumCode()
            "pt" -> chatLink = "https://chat.club-server.example/chat/loader.php?u=" + cUsername + "&t=" + cToken + "&v=" + returnPermiumCode()
            "en" -> chatLink = "https://chat.club-server.example/chat/loader.php?u=" + cUsername + "&t=" + cToken + "&v=" + returnPermiumCode()
        }

        // Log without the token
        Log.i("CharLINK", chatLink.substringBefore("&t="))

        return chatLink
    }

    /**
     * The upper bound of nextInt is exclusive, so the number ranges from 1 to 98.
     */
    fun getRandomAvatar(): String {
        val number = Random.nextInt(1, 99)

        return "https://chat.club-server.example/chat/avatars/image_$number.jpg"

    }

    /**
     * Each of the four views gets its own random pick, so they can repeat. This must run after the
     * image fields are assigned in onCreateView.
     */
    fun setRandomAvatar() {
        PicassoWorker().ImageLoader(image1, getRandomAvatar())
        PicassoWorker().ImageLoader(image2, getRandomAvatar())
        PicassoWorker().ImageLoader(image3, getRandomAvatar())
        PicassoWorker().ImageLoader(image4, getRandomAvatar())
    }

    /**
     * Returns 1 for premium and 0 otherwise; requireContext means it works only while the fragment
     * is attached.
     */
    fun returnPermiumCode(): Int {
        return if (Init().isPremium(requireContext())) 1 else 0
    }

    /**
     * The callback always appends to postsList and never replaces it. Callers that want a fresh
     * list clear it and reset offset first.
     */
    private fun getPosts(uid:String, offset:String,sort:Int) {

        RestFunctions().getPosts(uid, offset,sort,Lingver.getInstance().getLanguage(),progress) { arrayList ->
            if (isAdded) {
                val blackListString = Perf(requireContext()).getPrefString("blackList")
                // A null result adds nothing, and the list keeps what it had.
                if (arrayList != null) {
                    if (blackListString.isNotEmpty()) {
                        // Matching is on exact list elements. For example, with "5,9" stored, a
                        // post with uid "9" is dropped, but one with uid "19" is kept.
                        for (x in arrayList.indices) {
                            // The blacklist is one stored string of comma-separated uids. A post
                            // is dropped when its uid is one of them.
                            if (!blackListString.split(",").contains(arrayList[x].uid)) {
                                postsList.add(arrayList[x])
                                postsAdapter.notifyDataSetChanged()
                            }
                        }
                    } else {
                        postsList.addAll(arrayList)
                        postsAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

    }





    /**
     * Returns a new fragment with an empty arguments bundle.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ClubFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
