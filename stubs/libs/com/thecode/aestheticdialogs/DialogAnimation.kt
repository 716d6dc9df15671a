// Stand-in for AestheticDialogs' DialogAnimation: how an AestheticDialog comes in.
package com.thecode.aestheticdialogs

enum class DialogAnimation {
    /** The dialog comes in a little large and shrinks to its size. */
    SHRINK
}
