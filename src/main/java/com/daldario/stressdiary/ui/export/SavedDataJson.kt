/*
 * Mutable container that gathers event names, days, moments and answers into one exportable
 * object.
 */
package com.daldario.stressdiary.ui.export

class SavedDataJson {
    var events: MutableList<String> = ArrayList()
    var days: MutableList<DayJson> = ArrayList()
    var moments: MutableList<MomentJson> = ArrayList()
    var answers: MutableList<AnswersJson> = ArrayList()
}
