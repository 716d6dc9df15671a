/*
 * Grabs a single frame near the start of a video, from a path or URL, as a Bitmap using
 * MediaMetadataRetriever. It returns null when anything fails.
 */
package com.pelvotia.AnimeRoulette.Classes.utility

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Build

object Utility {
        fun retriveVideoFrameFromVideo( videoPath:String):Bitmap?
        {
            var bitmap: Bitmap?
            var mediaMetadataRetriever: MediaMetadataRetriever? = null
            try
            {
                mediaMetadataRetriever = MediaMetadataRetriever()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    // The overload taking a headers map (empty here) is the one
                    // MediaMetadataRetriever uses for network URLs.
                    mediaMetadataRetriever.setDataSource(videoPath, HashMap<String, String>())
                else mediaMetadataRetriever.setDataSource(videoPath)
                // The time is 1 microsecond. OPTION_CLOSEST picks the frame nearest that time,
                // even if it is not a key frame.
                bitmap = mediaMetadataRetriever.getFrameAtTime(1L, MediaMetadataRetriever.OPTION_CLOSEST)
            }
            catch (e: Exception)
            {
                e.printStackTrace()
                // Every exception ends in null, so callers must handle a missing frame.
                bitmap = null
            } finally
            {
                // Runs on success and failure alike. The safe call covers the case where
                // construction itself threw.
                mediaMetadataRetriever?.release()
            }
            return bitmap
        }
}
