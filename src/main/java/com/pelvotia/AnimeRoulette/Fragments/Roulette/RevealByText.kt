package com.pelvotia.AnimeRoulette.Fragments.Roulette

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pelvotia.AnimeRoulette.AnimeInfo
import com.pelvotia.AnimeRoulette.Classes.Models.AnimeModel
import com.pelvotia.AnimeRoulette.Classes.Perf
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.RestFunctions
import com.pelvotia.AnimeRoulette.User.Model.User
import kotlin.jvm.JvmStatic

/**
 * Shows the synopsis of a randomly fetched anime. Revealing opens AnimeInfo with that anime and
 * the stored user.
 */
class RevealByText : Fragment() {
    private lateinit var revealBtn: Button
    private lateinit var retryBtn: Button
    private lateinit var anime: AnimeModel
    private lateinit var prg: ProgressBar
    private lateinit var text: TextView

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
        val v = inflater.inflate(R.layout.fragment_reveal_by_text, container, false)
        prg = v.findViewById(R.id.reveal_Prg)
        text = v.findViewById(R.id.overView_txt_reveal)
        revealBtn = v.findViewById(R.id.reveal_btn)
        retryBtn = v.findViewById(R.id.reveal_btn_retry)
        // Both buttons stay hidden until the first fetch answers, and reveal until a description
        // arrives, because the reveal handler reads the lateinit anime, which is only assigned in
        // the fetch callback.
        revealBtn.visibility = View.INVISIBLE
        retryBtn.visibility = View.INVISIBLE
        revealBtn.setOnClickListener {
            val intent = Intent(context, AnimeInfo::class.java)
            // The stored user may be null and is passed on as is.
            val user: User? = Perf(context as Activity).getPrefObj("user")
            intent.putExtra("anime", anime)
            intent.putExtra("user", user)
            requireActivity().startActivity(intent)
        }
        retryBtn.setOnClickListener {
            // Reveal is hidden while the next description loads, and anime keeps its previous
            // value until then.
            revealBtn.visibility = View.INVISIBLE
            prg.visibility = View.VISIBLE
            getRandomDesc()
        }

        getRandomDesc()
        return v
    }

    private fun getRandomDesc() {
        RestFunctions().getDescription {

            // A null result (a failed fetch) only stops the progress bar and offers retry; reveal
            // stays hidden.
            prg.visibility = View.GONE
            retryBtn.visibility = View.VISIBLE
            it?.let { a ->
                revealBtn.visibility = View.VISIBLE
                text.text = a.synopsis
                anime = a
            }
        }
    }

    companion object {
        /**
         * Creates a new instance of this fragment with empty arguments.
         *
         * @return A new instance of fragment RevealByText.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            RevealByText().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
