package com.daldario.stressdiary.ui.export

/**
 * Lists start empty rather than null, so an export with no data still has all four lists.
 */
class SavedDataJson {
    var events: List<String> = ArrayList()
    var days: List<DayJson> = ArrayList()
    var moments: List<MomentJson> = ArrayList()
    var answers: List<AnswersJson> = ArrayList()
}
