package com.pelvotia.AnimeRoulette.User.Fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.fragment.app.Fragment

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton

import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Classes.Alert
import com.pelvotia.AnimeRoulette.Services.Communicator
import com.pelvotia.AnimeRoulette.Services.RestFunctions

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Second recovery step. It checks the entered code against the email from the arguments, and on
 * success hands both to Recovery3 through the host activity's Communicator.
 */
class Recovery2 : Fragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    var email = ""
    lateinit var comm: Communicator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_recovery2, container, false)
        val code = root.findViewById<EditText>(R.id.code_recovery)
        val send = root.findViewById<CircularProgressButton>(R.id.send_code)
        // The host activity must implement Communicator, or this cast throws when the view is
        // created.
        comm = activity as Communicator
        // If no "email" argument is supplied, email stays an empty string and that empty value is
        // sent with the code.
        arguments?.getString("email")?.also {
            email = it
            Log.i("email", it)
        }
        send.setOnClickListener {
            send.startAnimation()
            // An empty code field sends no request and gives the button back.
            if (code.text.toString().length > 0) {
                RestFunctions().sendCode(email, code.text.toString()) {
                    // The result is nullable. True means the code was accepted, false means it was
                    // rejected, and null is reported as an unknown error.
                    it?.let {
                        if (it == true) {
                            val bundle = Bundle()
                            bundle.putString("email", email)
                            // The accepted code is passed on under "token", which is the key
                            // Recovery3 reads as the reset token.
                            bundle.putString("token", code.text.toString())
                            // A step the user has already left hands nothing on.
                            if (this.isAdded) comm.passDataCom(bundle, Recovery3())
                            send.revertAnimation()
                        } else {
                            send.revertAnimation()
                            // The callback can arrive after the fragment is detached, and
                            // requireActivity and requireContext throw in that state, so the alert
                            // is shown only while the fragment is added.
                            if (this.isAdded) {
                                Alert().showToasterError(
                                    this.requireActivity(),
                                    this.requireContext().getString(R.string.error),
                                    this.requireContext().getString(R.string.invalid_code)
                                )
                            }
                        }
                    } ?: run {
                        send.revertAnimation()
                        if (this.isAdded) {
                            Toast.makeText(
                                this.requireContext(),
                                getString(R.string.unknownError),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            } else {
                send.revertAnimation()
            }
        }
        return root
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Recovery2.
         */
        // TODO: Rename and change types and number of parameters
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Recovery2().apply {
                // Only param1 and param2 are stored here. The "email" argument that onCreateView
                // reads has to be put in the bundle separately.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
