// Stand-in for AestheticDialogs' OnDialogClickListener: hears a tap on an AestheticDialog.
package com.thecode.aestheticdialogs

interface OnDialogClickListener {
    fun onClick(dialog: AestheticDialog.Builder)
}
