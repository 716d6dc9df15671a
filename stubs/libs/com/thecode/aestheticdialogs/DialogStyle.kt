// Stand-in for AestheticDialogs' DialogStyle: the look of an AestheticDialog.
package com.thecode.aestheticdialogs

enum class DialogStyle {
    /** A card with a coloured strip on its side. */
    TOASTER,
    /** A card wholly in the colour of its type. */
    CONNECTIFY,
    /** A card with an OK button in the colour of its type. */
    FLAT
}
