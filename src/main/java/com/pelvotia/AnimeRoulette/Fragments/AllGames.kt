/*
 * Declares two private argument keys; nothing else in this file uses them.
 */
package com.pelvotia.AnimeRoulette.Fragments

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
