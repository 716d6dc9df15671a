/*
 * Contract for handing a Bundle to a target Fragment through an implementing class.
 */
package com.pelvotia.AnimeRoulette.Services

import android.os.Bundle

import androidx.fragment.app.Fragment

interface Communicator {
    fun passDataCom(editTextInput: Bundle, toWhich: Fragment)
}
