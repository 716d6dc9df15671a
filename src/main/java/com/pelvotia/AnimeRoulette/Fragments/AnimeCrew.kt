/*
 * Rolls a random crew of characters, shows them in a three-column grid with a team name and score,
 * and lets the user open or share a generated crew image. Each spin clears the accumulated state
 * in restart and then refills it in the DisplayChars callback. That callback writes four parallel
 * lists and two score fields, which startIntent and shareCrew later read to build their request
 * URLs. Every third spin also shows an interstitial ad before rolling.
 */
package com.pelvotia.AnimeRoulette.Fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.simplepass.loadingbutton.customViews.CircularProgressButton
import com.pelvotia.AnimeRoulette.Classes.Adapters.CharsViewAdapter
import com.pelvotia.AnimeRoulette.Classes.Alert
import com.pelvotia.AnimeRoulette.Classes.GridItemDecoration
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.Chars
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.Classes.UnityAdsManager
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Model.User
import com.pelvotia.AnimeRoulette.lingver.Lingver
import java.util.UUID

class AnimeCrew : Fragment() {
    private var mAdIsLoading = false

    private lateinit var ln: LinearLayout
    private lateinit var unityAdsManager: UnityAdsManager

    private lateinit var recyclerView: RecyclerView
    private lateinit var viewAdapter: CharsViewAdapter
    /**
     * This is the same list instance handed to CharsViewAdapter, so it is changed in place and
     * then followed by notifyDataSetChanged rather than replaced.
     */
    private val charsArray = ArrayList<Chars>()
    /**
     * rank is the running total of all character ranks in one roll, and res is that total after
     * integer division by 6.
     */
    private var rank: Int = 0
    private var res: Int = 0
    private var service = RestFunctions()

    /**
     * These lists are appended in the same loop in DisplayChars, so index i in each of them refers
     * to the same character.
     */
    private var chars_link = ArrayList<String>()
    private var chars_names = ArrayList<String>()

    private lateinit var spin: CircularProgressButton
    private lateinit var shareBtn: CircularProgressButton
    private lateinit var saveBtn: CircularProgressButton
    private lateinit var textviewTeam: TextView
    private lateinit var textviewScore: TextView
    private lateinit var textviewMember: TextView
    private var theTeamName = ""
    private var chars_Ids = ArrayList<String>()
    private var chars_ranks = ArrayList<String>()
    /**
     * Starts at 1 and is incremented before the check, so the first ad appears on the second tap,
     * when counter reaches 3.
     */
    private var counter = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    /**
     * Everything must be cleared here because the DisplayChars callback only appends and adds to
     * rank, so a second roll would otherwise stack onto the first.
     */
    private fun restart(){
        charsArray.clear()
        rank = 0
        chars_link.clear()
        chars_names.clear()
        chars_Ids.clear()
        chars_ranks.clear()
        res = 0
        theTeamName = ""

        DisplayChars()
    }

    private fun startIntent() {
        var charsJpgLinks = ArrayList<String>()

        // keep only the image path, without scheme and host
        for (links in chars_link)
        {
            var urlString: Uri = Uri.parse(links)
            // Removes the scheme and host prefix, so a link of the form https, host, then path
            // keeps only its path; a link with a different prefix passes through unchanged.
            charsJpgLinks.add(links.replace("https://${urlString.host}", ""))
        }

        var jpgList = charsJpgLinks.joinToString(",")
        var namesList = chars_names.joinToString(",")

        // Both lists are comma-joined and then percent-encoded as single query values, while the
        // score is sent as a plain integer.
        val reqUrl = "https://cdn.app-host.example/gen/apiv2?n=" + Uri.encode(theTeamName) + "&r=" + res.toString() + "&l=${Uri.encode(jpgList)}" + "&cn=${Uri.encode(namesList)}"

        Init().OpenBrowser(requireContext(),reqUrl)
    }

    private fun shareCrew(){
        val charsJpgLinks = ArrayList<String>()

        // keep only the image path, without scheme and host
        for (links in chars_link)
        {
            var urlString: Uri = Uri.parse(links)
            charsJpgLinks.add(links.replace("https://${urlString.host}", ""))
        }

        var namesList = chars_names.joinToString(",")

        var charsJpgList = charsJpgLinks.joinToString(",")

        // A fresh random value is added on each share, so no two share URLs are the same.
        var sig = UUID.randomUUID().toString()
        val reqUrl = "https://cdn.app-host.example/gen/api?n=" + Uri.encode(theTeamName) + "&r=" + res.toString() + "&l=${Uri.encode(charsJpgList)}" + "&cn=${Uri.encode(namesList)}" + "&t=$sig"

        var rService = RestFunctions()
        var perf = Perf(requireActivity())
        // Sharing needs a stored user, because its id, image, name and token go into the post;
        // with no user, a login prompt is shown instead.
        var user: User? = perf.getPrefObj("user")

        if (user != null)
        {
            var image_url       = chars_link.get(0)
            // The parallel lists are joined with semicolons here, unlike the commas used in the
            // image URL, and their order matches entry by entry.
            rService.addPost(
                chars_names.joinToString(";"),
                chars_Ids.joinToString(";"),
                chars_link.joinToString(";"),
                 "none",
                 "none",
                 "none",
                chars_ranks.joinToString(";"),
                 user.user_id,
                 user.image,
                 user.username,
                "2",
                user.token,
                 reqUrl,
                Lingver.getInstance().getLanguage()
            ){
                // A null or false result from addPost shows the error toast. Neither shows once the
                // fragment has left its activity.
                if (it != null && it != false)
                {
                    if (isAdded && !requireActivity().isFinishing) {
                        val alert = Alert()
                        alert.showToasterSucessNoRefresh(
                            requireActivity(),
                            getString(R.string.done),
                            getString(R.string.shared_to_social)
                        )
                    }
                }
                else{
                    if (isAdded && !requireActivity().isFinishing)
                        Toast.makeText(requireContext(), getString(R.string.unknownError), Toast.LENGTH_SHORT).show()
                }
            }

        }
        else
        {
            // Only isFinishing is checked here, because this branch runs synchronously while the
            // fragment is still attached.
            if (!requireActivity().isFinishing) {
                val alert = Alert()
                alert.showInfo(requireActivity(), getString(R.string.title_activity_login), getString(R.string.pleaseLogin))
            }
        }


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view:View = inflater.inflate(R.layout.fragment_anime_crew, container, false)

        ln = view.findViewById(R.id.btn_crew_container)
        unityAdsManager = UnityAdsManager()

        recyclerView = view.findViewById(R.id.crew_recyler)
        viewAdapter = CharsViewAdapter(charsArray)
        // The 3 columns match the 3 passed to GridItemDecoration.
        var viewManager = GridLayoutManager(context, 3)
        recyclerView.layoutManager = viewManager
        recyclerView.addItemDecoration(GridItemDecoration(0,3))
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = viewAdapter
        spin = view.findViewById(R.id.crew_spin_btn)
        textviewTeam = view.findViewById(R.id.team_name)
        textviewScore = view.findViewById(R.id.team_score)
        textviewMember = view.findViewById(R.id.team_members)
        shareBtn = view.findViewById(R.id.crew_image_btn_share)
        saveBtn = view.findViewById(R.id.crew_image_btn)

        saveBtn.setOnClickListener {
            startIntent()
        }

        spin.setOnClickListener{
            counter += 1

            // show an interstitial ad on every third spin
            if (counter % 3 == 0){
                unityAdsManager.DisplayInterstitialAd(requireActivity())
            }

            // Each spin discards the previous crew before a new one is fetched.
            restart()
        }

        shareBtn.setOnClickListener{
            shareCrew()
        }

        return view
    }

    private fun DisplayChars(){
        // The spin button is passed to the worker, and the lambda receives the fetched list, or
        // null when nothing came back.
        service.CrewWorker(spin){
            if (it != null) {
                it.forEach{
                    // Each rank arrives as a string and is parsed with toInt, so a non-numeric
                    // rank throws here.
                    rank+=it.rank.toInt()
                    chars_names.add(it.title)
                    chars_Ids.add(it.mal_id)
                    chars_ranks.add(it.rank)
                    chars_link.add(it.image_url)
                }
                // Integer division drops the remainder, so ranks totalling 47 give a score of 7.
                res = (rank / 6)

                if (isAdded) {
                    ln.visibility = View.VISIBLE
                    textviewTeam.visibility = View.VISIBLE
                    textviewScore.visibility = View.VISIBLE
                    textviewMember.visibility = View.VISIBLE
                    val teams_names = requireContext().resources.getStringArray(R.array.teams)
                    // The pick range is 1..last, so the array needs at least two entries; with one
                    // entry the range is empty and random() throws.
                    val last = teams_names.size - 1
                    // the first entry of the array is never picked
                    theTeamName = teams_names.get((1..last).random())
                    textviewTeam.text = requireContext().getString(R.string.team_name)
                        .format(theTeamName)
                    textviewScore.text = requireContext().getString(R.string.team_rank)
                        .format(res.toString())
                }

                // The adapter list is filled even when the fragment is detached, while the labels
                // above are only touched when isAdded is true.
                charsArray.addAll(it)
            }
            // This runs for a null result as well, so the grid redraws in either case.
            viewAdapter.notifyDataSetChanged()
            recyclerView.scheduleLayoutAnimation()
        }
    }
    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AnimeCrew().apply {
                // The returned fragment always gets an empty arguments bundle.
                arguments = Bundle()
            }
    }
}
