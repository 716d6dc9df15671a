/*
 * Runs password recovery as a series of fragments in one container, starting with Recovery1. As
 * the Communicator, it lets a fragment pass a Bundle and the next fragment to passDataCom.
 */
package com.pelvotia.AnimeRoulette.User

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.pelvotia.AnimeRoulette.R
import com.pelvotia.AnimeRoulette.Services.Communicator
import com.pelvotia.AnimeRoulette.User.Fragments.Recovery1

class PasswordRecovery : AppCompatActivity() , Communicator {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_recovery)

        LoadFragment(Recovery1())

    }

    /**
     * There is no back stack entry, so this fragment is the base of the flow. The commit still
     * goes through after state has been saved.
     */
    fun LoadFragment(fragment: Fragment){
        supportFragmentManager.beginTransaction()
            .replace(R.id.container_recovery, fragment)
            .commitAllowingStateLoss()

    }

    /**
     * The bundle becomes the new fragment's arguments. Back-stacking lets back return to the
     * previous step.
     */
    override fun passDataCom(bundle: Bundle, fragment: Fragment) {

        val transaction = supportFragmentManager.beginTransaction()

        fragment.arguments = bundle
        transaction.replace(R.id.container_recovery, fragment)
        transaction.addToBackStack(null)
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        transaction.commit()
    }
}
