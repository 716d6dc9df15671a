/*
 * Shows dialogs from the AestheticDialog library, all dark, centered, non-cancelable and
 * shrink-animated, differing only in style, type and what a click does. Each method builds a
 * dialog on the given activity and shows it at once. Two of them, showToasterSucess and
 * connectionError, restart the calling activity after dismissal by finishing it and starting its
 * own intent again with transitions suppressed. The rest only dismiss.
 */
package com.pelvotia.AnimeRoulette.Classes

import android.app.Activity
import android.view.Gravity
import com.thecode.aestheticdialogs.AestheticDialog
import com.thecode.aestheticdialogs.DialogAnimation
import com.thecode.aestheticdialogs.DialogStyle
import com.thecode.aestheticdialogs.DialogType
import com.thecode.aestheticdialogs.OnDialogClickListener

/**
 * Holds no state, so every method works the same on any instance.
 */
class Alert {
    /**
     * Success toaster whose click dismisses it and then recreates the activity from its own
     * intent, so the screen is rebuilt from scratch.
     */
    fun showToasterSucess(activity:Activity, title:String, message:String) {
        AestheticDialog.Builder(activity, DialogStyle.TOASTER, DialogType.SUCCESS).apply {
            setTitle(title)
            setMessage(message)
            // With cancelable off, back presses and outside taps do not close it, which leaves the
            // click listener as the way to dismiss it.
            setCancelable(false)
            setDarkMode(true)
            setGravity(Gravity.CENTER)
            setAnimation(DialogAnimation.SHRINK)
            setOnClickListener(object : OnDialogClickListener {
                override fun onClick(dialog: AestheticDialog.Builder) {
                    dialog.dismiss()
                    // Finishing first and then starting the same intent restarts the activity. The
                    // zero transitions on both calls suppress the exit and enter animations, so
                    // the reload shows no animation.
                    activity.finish()
                    activity.overridePendingTransition(0,0)
                    activity.startActivity(activity.intent)
                    activity.overridePendingTransition(0,0)
                }
            })
        }.show()
    }

    /**
     * Same success toaster without the restart: a click only dismisses it, and the activity stays
     * as it is.
     */
    fun showToasterSucessNoRefresh(activity: Activity, title: String, message: String) {
        AestheticDialog.Builder(activity, DialogStyle.TOASTER, DialogType.SUCCESS).apply {
            setTitle(title)
            setMessage(message)
            setCancelable(false)
            setDarkMode(true)
            setGravity(Gravity.CENTER)
            setAnimation(DialogAnimation.SHRINK)
            setOnClickListener(object : OnDialogClickListener {
                override fun onClick(dialog: AestheticDialog.Builder) {
                    dialog.dismiss()
                }
            })
        }.show()
    }

    fun showToasterError(activity:Activity, title:String, message:String) {
        AestheticDialog.Builder(activity, DialogStyle.TOASTER, DialogType.ERROR).apply {
            setTitle(title)
            setMessage(message)
            setCancelable(false)
            setDarkMode(true)
            setGravity(Gravity.CENTER)
            setAnimation(DialogAnimation.SHRINK)
            setOnClickListener(object : OnDialogClickListener {
                override fun onClick(dialog: AestheticDialog.Builder) {
                    dialog.dismiss()
                }
            })
        }.show()
    }

    /**
     * Connection error dialog in the CONNECTIFY style. Like showToasterSucess, a click restarts
     * the activity from its own intent, which runs its startup again.
     */
    fun connectionError(activity:Activity, title:String, message:String) {
        AestheticDialog.Builder(activity, DialogStyle.CONNECTIFY, DialogType.ERROR).apply {
            setTitle(title)
            setMessage(message)
            setCancelable(false)
            setDarkMode(true)
            setGravity(Gravity.CENTER)
            setAnimation(DialogAnimation.SHRINK)
            setOnClickListener(object : OnDialogClickListener {
                override fun onClick(dialog: AestheticDialog.Builder) {
                    dialog.dismiss()
                    activity.finish()
                    activity.overridePendingTransition(0,0)
                    activity.startActivity(activity.intent)
                    activity.overridePendingTransition(0,0)
                }
            })
        }.show()
    }

    /**
     * Info dialog in the FLAT style rather than a toaster. A click only dismisses it.
     */
    fun showInfo(activity:Activity, title:String, message:String) {
        AestheticDialog.Builder(activity, DialogStyle.FLAT, DialogType.INFO).apply {
            setTitle(title)
            setMessage(message)
            setCancelable(false)
            setDarkMode(true)
            setGravity(Gravity.CENTER)
            setAnimation(DialogAnimation.SHRINK)
            setOnClickListener(object : OnDialogClickListener {
                override fun onClick(dialog: AestheticDialog.Builder) {
                    dialog.dismiss()
                }
            })
        }.show()
    }

    fun showToasterInfo(activity:Activity, title:String, message:String) {
        AestheticDialog.Builder(activity, DialogStyle.TOASTER, DialogType.INFO).apply {
            setTitle(title)
            setMessage(message)
            setCancelable(false)
            setDarkMode(true)
            setGravity(Gravity.CENTER)
            setAnimation(DialogAnimation.SHRINK)
            setOnClickListener(object : OnDialogClickListener {
                override fun onClick(dialog: AestheticDialog.Builder) {
                    dialog.dismiss()
                }
            })
        }.show()
    }
}
