package com.pelvotia.AnimeRoulette.User.Fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.fragment.app.Fragment

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton

import com.pelvotia.AnimeRoulette.Classes.Alert
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Login

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Final recovery step. It sets a new password using the email and token handed over by Recovery2,
 * then opens Login.
 */
class Recovery3 : Fragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    private var email: String? = null
    private var token: String? = null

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
        val root = inflater.inflate(R.layout.fragment_recovery3, container, false)
        val pass = root.findViewById<EditText>(R.id.pass_recovery)
        val passConfirm = root.findViewById<EditText>(R.id.confirm_pass_recovery)
        val changePass = root.findViewById<CircularProgressButton>(R.id.update_pass)
        val resetEmail = arguments?.getString("email")
        val resetToken = arguments?.getString("token")
        // Email and token are assigned together, and only when both arguments are present.
        // Otherwise both stay null.
        if (resetEmail != null && resetToken != null) {
            email = resetEmail
            token = resetToken
        }
        changePass.setOnClickListener {
            changePass.startAnimation()
            // If either field is empty, no request is sent and the button is given back.
            if (pass.text.toString().length > 0 && passConfirm.text.toString().length > 0) {
                // The two passwords must match locally before any request is made, and the server
                // still receives both values.
                if (pass.text.toString() == passConfirm.text.toString()) {
                    // This relies on both "email" and "token" having been supplied as arguments,
                    // as Recovery2 does. The non-null assertions throw if either is missing.
                    RestFunctions().updatePass(
                        email!!,
                        pass.text.toString(),
                        passConfirm.text.toString(),
                        token!!
                    ) {
                        // A null result is reported as an unknown error. A false result is
                        // reported with the password-confirm prompt as its message.
                        it?.let {
                            if (it == true) {
                                // Login is started from this fragment's context, and the current
                                // activity is not finished here. A fragment the user has already
                                // left has no context, so Login is then not opened.
                                if (this.isAdded) requireContext().startActivity(Intent(this.requireActivity(), Login::class.java))
                                changePass.revertAnimation()
                            } else {
                                changePass.revertAnimation()
                                // The callback may run after the fragment is detached, so the
                                // error is shown only while the fragment is still added.
                                if (this.isAdded) {
                                    Alert().showToasterError(
                                        this.requireActivity(),
                                        this.requireContext().getString(R.string.error),
                                        this.requireContext().getString(R.string.prompt_password_confirm)
                                    )
                                }
                            }
                        } ?: run {
                            changePass.revertAnimation()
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
                    changePass.revertAnimation()
                    // This branch runs directly inside the click handler, while the fragment is
                    // attached, so it has no isAdded check.
                    Alert().showToasterError(
                        this.requireActivity(),
                        "X",
                        this.requireContext().getString(R.string.prompt_password_confirm)
                    )
                }
            } else {
                changePass.revertAnimation()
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
         * @return A new instance of fragment Recovery3.
         */
        // TODO: Rename and change types and number of parameters
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Recovery3().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
