/*
 * A help chapter with an id, a name and nested chapters.
 */
package com.daldario.stressdiary.ui.help

class Chapter {
    var id: String = ""
    var name: String = ""
    var subChapters: List<Chapter> = listOf()
}
