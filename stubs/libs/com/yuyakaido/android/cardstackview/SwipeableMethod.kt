// Stand-in for card-stack-view's SwipeableMethod: how cards may be swiped.
package com.yuyakaido.android.cardstackview

enum class SwipeableMethod {
    /** Cards move only when the user drags them. */
    Manual
}
