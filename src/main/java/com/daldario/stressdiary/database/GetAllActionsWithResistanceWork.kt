/*
 * Merges actions and test answers into ActionsWithResistance entries keyed by day. Dated actions
 * come first, in input order; each answer then fills the first entry with its day, or appends an
 * entry without actions. Actions whose day is null are skipped.
 */
package com.daldario.stressdiary.database

suspend fun getAllActionsWithResistanceWork(actions: List<Actions>, answers: List<TestAnswers> ) : List<ActionsWithResistance> {
    val actionsResistances = ArrayList<ActionsWithResistance>()

    actions.forEach { action ->
        action.day?.let {
            actionsResistances.add(ActionsWithResistance(it, action))
        }
    }

    // Attach each answer to the entry of its day, or add a new entry for it
    answers.forEach { answer ->
        val actionWithResistance = actionsResistances.find { it.day == answer.day }
        // For example, actions on day 5 plus answers on days 5 and 6 give two entries, the second
        // without actions.
        if (actionWithResistance != null) {
            actionWithResistance.resistance = answer.stressResistance
            actionWithResistance.testAnswers = answer.answersString()
        } else {
            actionsResistances.add(
                ActionsWithResistance(
                    day = answer.day,
                    actions = null,
                    resistance = answer.stressResistance,
                    testAnswers = answer.answersString()
                )
            )
        }
    }

    return actionsResistances
}
