/*
 * Loads an image URL into an ImageView with Picasso, and puts a local placeholder in its place
 * when the URL is empty; only ImageLoader animates a shimmer while the image loads.
 */
package com.pelvotia.AnimeRoulette.Services

import android.widget.ImageView

import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerDrawable
import com.pelvotia.AnimeRoulette.R
import com.squareup.picasso.Picasso

class PicassoWorker {
    
    fun ImageLoader(image : ImageView, url : String)
    {


        // A new shimmer is built on every call, sweeping left to right over 1800 ms and starting
        // by itself.
        val shimmer: Shimmer = Shimmer.AlphaHighlightBuilder()
                .setDuration(1800L)
                .setBaseAlpha(0.7f)
                .setHighlightAlpha(0.6f)
                .setDirection(Shimmer.Direction.LEFT_TO_RIGHT)
                .setAutoStart(true)
                .build()

        val shimmerDrawable = ShimmerDrawable()
        shimmerDrawable.setShimmer(shimmer)

        // An empty string skips Picasso entirely, while any non-empty string is requested, and a
        // failed load shows noimage.
        if (url.length > 0)
        {
            Picasso.get().load(url).placeholder(shimmerDrawable).error(R.drawable.noimage).into(image)

        } else {
            image.setImageResource(R.drawable.placeholder)
        }
    }

    fun ImageLoaderNoShimmer(image : ImageView, url : String){
        if (url.length > 0)
        {
            Picasso.get().load(url).placeholder(R.drawable.placeholder).error(R.drawable.noimage).into(image)

        }
        else {
            image.setImageResource(R.drawable.placeholder)
        }

    }
}
