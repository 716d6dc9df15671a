/*
 * Sends the typed email to checkEmail and branches on the reply. The button first rejects an empty
 * field, then starts its loading animation until the reply arrives. True passes the email onward
 * in a bundle, false shows an email-not-found alert, and null shows an unknown-error toast. Each
 * branch that touches the UI first checks that the fragment is still added.
 */
package com.pelvotia.AnimeRoulette.User.Fragments

import android.net.Uri
import android.os.Bundle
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

/**
 * First recovery step. It checks the entered email and, when it is known, hands it to Recovery2
 * through the host activity's Communicator.
 */
class Recovery1 : Fragment() {
    /**
     * Assigned in onCreateView by casting the host activity, which throws unless that activity
     * implements Communicator.
     */
    lateinit var comm: Communicator

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_recovery1, container, false)
        val email = root.findViewById<EditText>(R.id.email_recovery)
        val send = root.findViewById<CircularProgressButton>(R.id.send_email)
        comm = activity as Communicator
        send.setOnClickListener {
            // Only an empty field is rejected here; a blank one of spaces still goes to the
            // server.
            if (email.text.toString().isEmpty()) {
                Toast.makeText(requireContext(), getString(R.string.empty_values), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            send.startAnimation()
            RestFunctions().checkEmail(email.text.toString()) {
                // Reverted before any branch, so the button stops loading on true, false and null
                // alike.
                send.revertAnimation()
                it?.let {
                    if (it == true) {
                        val bundle = Bundle()
                        // The email is read from the field again when the reply arrives, not kept
                        // from the moment of sending.
                        bundle.putString("email", email.text.toString())
                        // A step the user has already left hands nothing on.
                        if (this.isAdded) comm.passDataCom(bundle, Recovery2())
                    } else if (this.isAdded) {
                        Alert().showToasterError(
                            this.requireActivity(),
                            this.requireContext().getString(R.string.error),
                            this.requireContext().getString(R.string.email_not_found)
                        )
                    }
                } ?: run {
                    // A null reply means a transport failure or a non-200 status, not an unknown
                    // email.
                    if (this.isAdded) {
                        Toast.makeText(this.requireContext(), getString(R.string.unknownError), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        return root
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
}
