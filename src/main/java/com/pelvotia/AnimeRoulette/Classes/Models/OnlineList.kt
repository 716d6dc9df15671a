/*
 * Holds a mutable list of onlineUsers entries in field data.
 */
package com.pelvotia.AnimeRoulette.Classes.Models

import java.util.ArrayList

data class OnlineList (
    var data:ArrayList<onlineUsers>
)
