/*
 * Turns a flow of table-row lists into TestAnswers lists; collecting it collects the source
 * through AllTestAnswersCollector.
 */
package com.daldario.stressdiary.database

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AllTestAnswersFlow(
    private val source: Flow<List<TestAnswersTable>>
) : Flow<List<TestAnswers>> {
    override suspend fun collect(collector: FlowCollector<List<TestAnswers>>) {
        source.collect(AllTestAnswersCollector(collector, this@AllTestAnswersFlow))
    }
}
