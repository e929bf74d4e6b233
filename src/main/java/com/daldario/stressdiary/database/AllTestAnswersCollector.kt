/*
 * Converts each emitted list of table rows into TestAnswers models with toModel and forwards the
 * new list downstream.
 */
package com.daldario.stressdiary.database

import kotlinx.coroutines.flow.FlowCollector

class AllTestAnswersCollector(
    private val collector: FlowCollector<List<TestAnswers>>,
    private val flow: AllTestAnswersFlow
) : FlowCollector<List<TestAnswersTable>> {
    override suspend fun emit(value: List<TestAnswersTable>) {
        val list = value.map { it.toModel() }
        collector.emit(list)
    }
}
