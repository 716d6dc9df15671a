// Stand-in for AestheticDialogs' DialogType: what an AestheticDialog tells, shown by its colour.
package com.thecode.aestheticdialogs

enum class DialogType(val color: Int) {
    SUCCESS(0xFF2E7D32.toInt()),
    ERROR(0xFFC62828.toInt()),
    INFO(0xFF1565C0.toInt())
}
