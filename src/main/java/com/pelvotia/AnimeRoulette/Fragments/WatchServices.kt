package com.pelvotia.AnimeRoulette.Fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvotia.AnimeRoulette.Classes.Adapters.ServicesViewAdapater
import com.pelvotia.AnimeRoulette.Classes.Alert
import com.pelvotia.AnimeRoulette.Classes.Init
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Models.LinkModel
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import java.util.ArrayList

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [WatchServices.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [WatchServices.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class WatchServices : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private lateinit var anime : AnimeModel
    private lateinit var servicesAdapter: ServicesViewAdapater
    private var services_links = ArrayList<LinkModel>()
    private lateinit var progressBar: ProgressBar

    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_watch_services, container, false)
        var init = Init();
        // A null result from getSerializable makes this cast throw, so the hosting activity must
        // supply an AnimeModel under "anime".
        anime = (init.getSerializable(requireActivity(),"anime", AnimeModel::class.java)) as AnimeModel
        val recyclerview = view.findViewById<RecyclerView>(R.id.services_recycleViewer)

        servicesAdapter = ServicesViewAdapater(services_links)
        recyclerview.layoutManager = GridLayoutManager(requireContext(), 2)
        recyclerview.itemAnimator = DefaultItemAnimator()
        recyclerview.adapter = servicesAdapter

        progressBar = view.findViewById(R.id.prgWatch);
        // Streams are requested by the anime's malID.
        GetStreams(anime.malID);
        return view
    }

    fun GetStreams(url: String){
        val rest = RestFunctions();
        // A non-null result, even an empty one, takes this branch, so the empty message and report
        // button stay inactive in that case.
        rest.getStreams(url) { result ->
            if(result != null) {
                services_links.addAll(result)
                servicesAdapter.notifyDataSetChanged()
                progressBar.visibility = View.INVISIBLE
            }
            else if (view != null) {
                // Skipped once the fragment's view has been destroyed, where requireView() would
                // throw.
                val statusTxt = requireView().findViewById<TextView>(R.id.emptyList)
                val report = requireView().findViewById<Button>(R.id.requestStream)

                statusTxt.visibility = View.VISIBLE
                progressBar.visibility = View.INVISIBLE

                // Every tap sends a new report; a success toast appears only for a true result
                // while the fragment is attached and its activity not finishing, and anything else
                // is ignored.
                report.setOnClickListener {
                    // The last argument is the four-letter string "null", not a null value.
                    RestFunctions().ReportService(mal_id = anime.malID, page = "Watch request stream", "null"){ result ->
                        if (result == true) {
                            if (isAdded && !requireActivity().isFinishing) {
                                Alert().showToasterSucess(
                                    requireActivity(),
                                    requireActivity().getString(R.string.done),
                                    requireActivity().resources.getString(R.string.feedback)
                                )
                            }
                        }
                    }
                }
            }
    }
    }

    fun onButtonPressed(uri: Uri) {
        // Does nothing while no listener is attached, as before onAttach or after onDetach.
        listener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement OnFragmentInteractionListener throws, so
        // only such hosts can contain this fragment.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference keeps the detached host from being held by this fragment.
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     *
     *
     * See the Android Training lesson [Communicating with Other Fragments]
     * (http://developer.android.com/training/basics/fragments/communicating.html)
     * for more information.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment WatchServices.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            WatchServices().apply {
                arguments = Bundle()
            }
    }
}
