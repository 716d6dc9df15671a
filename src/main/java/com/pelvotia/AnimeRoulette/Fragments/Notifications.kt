/*
 * Shows the user's notifications in a vertical list with dividers, loading ten more at a time as
 * the user scrolls. onCreateView reads the saved "user" from preferences and resets offset and the
 * list. It loads the first page, then attaches an endless-scroll listener that adds 10 to offset
 * and loads again. DisplayNotifications sends the user's token and id, or "0" for both when no
 * user is saved. It appends each non-null result to notifyArray. A null result shows a Lottie
 * animation for the no-notifications case. The adapter is refreshed after every response, null or
 * not.
 */
package com.pelvotia.AnimeRoulette.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.pelvotia.AnimeRoulette.Classes.Adapters.NotificationsAdapater
import com.pelvotia.AnimeRoulette.Classes.EndlessRecyclerViewScrollListener
import com.pelvotia.AnimeRoulette.Classes.Models.UserNotifications
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Model.User
import com.pelvotia.AnimeRoulette.R

class Notifications : Fragment() {


    private lateinit var progressBar: ProgressBar
    private lateinit var newsAdapterView:NotificationsAdapater
    private val notifyArray=ArrayList<UserNotifications>()
    /**
     * The item offset sent with each request, in steps of 10. Requests send "0", then "10" and
     * "20" on the first two scroll loads.
     */
    var offset=0
    private  var endlessRecyclerViewScrollListener: EndlessRecyclerViewScrollListener? = null ;
    /**
     * Made visible whenever a request returns null. Nothing in this class hides it again.
     */
    private lateinit var noNotificationGif:LottieAnimationView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view=inflater.inflate(R.layout.fragment_notifications, container, false)
        val listview=view.findViewById<RecyclerView>(R.id.listview)
        noNotificationGif=view.findViewById(R.id.no_notifications)
        newsAdapterView= NotificationsAdapater(notifyArray)
        progressBar=view.findViewById(R.id.newsPrg)

        val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        listview.layoutManager=layoutManager

        listview.adapter=newsAdapterView
        val itemDecorator = DividerItemDecoration(listview.context, DividerItemDecoration.VERTICAL)
        // The !! throws if the drawable cannot be loaded.
        itemDecorator.setDrawable(requireActivity().getDrawable(R.drawable.divder_cards)!!)
        listview.addItemDecoration(itemDecorator)

        // Getting the user if he is registered
        val user=Perf(requireActivity()).getPrefObj("user")
        // A recreated view starts again from the first page.
        offset=0
        notifyArray.clear()
        DisplayNotifications(user,offset.toString())


        // The user value read above is captured here. Every scroll load uses the same user until
        // the view is created again.
        val scrollListerner: EndlessRecyclerViewScrollListener = object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // The offset rises before the request is sent and whether or not the last page has
                // arrived.
                offset += 10
                progressBar.visibility=View.VISIBLE
                DisplayNotifications(user,offset.toString())

            }
        }
        endlessRecyclerViewScrollListener = scrollListerner
        listview.addOnScrollListener(scrollListerner)


        return view
    }

    /**
     * The progress bar goes to getNotifications. This class only shows it again before each later
     * page.
     */
    fun DisplayNotifications(user: User?, offset:String)
    {
        // Both branches handle the result in the same way. They differ only in the token and id
        // sent, which are "0" and "0" when no user is saved.
        if (user!=null){

            RestFunctions().getNotifications(user.token,user.user_id,offset,progressBar){
                if (it!=null)
                {

                    notifyArray.addAll(it)
                }
                else
                {
                    // This also runs when a later page returns null, so the animation can appear
                    // over notifications already in the list.
                    noNotificationGif.visibility=View.VISIBLE
                }
                newsAdapterView.notifyDataSetChanged()
            }
        }
        else{
            // You are not registered
            RestFunctions().getNotifications("0","0",offset,progressBar){
                if (it!=null)
                {

                    notifyArray.addAll(it)
                }
                else
                {
                    noNotificationGif.visibility=View.VISIBLE
                }
                newsAdapterView.notifyDataSetChanged()

            }

        }

    }


    /**
     * Both parameters are ignored, and the arguments Bundle stays empty.
     */
    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                Notifications().apply {
                    arguments = Bundle().apply {

                    }
                }
    }
}
