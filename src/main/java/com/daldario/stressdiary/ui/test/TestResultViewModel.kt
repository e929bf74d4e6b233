/*
 * Builds the result screen for a finished stress test. loadAnswers stores a TestAnswers, computes
 * its stress resistance, and starts a coroutine that fills a TestResults and posts it to
 * testResults. That object holds the resistance level and its texts, a comparison with the
 * previous test and eight advice sections. When the previous test is at least a week old, diary
 * actions logged since then are turned into per-week counts and shown beside each section's
 * actions. save and deleteTest act on the answers last passed to loadAnswers, keyed by their day.
 */
package com.daldario.stressdiary.ui.test

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.daldario.stressdiary.Analytics
import com.daldario.stressdiary.Common
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.R
import com.daldario.stressdiary.database.Repository
import com.daldario.stressdiary.database.TestAnswers
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

class TestResultViewModel (val app: Application) : AndroidViewModel(app) {

    /**
     * Holds null until loadTestResults posts, so observers first receive null.
     */
    private val _testResults = MutableLiveData<TestResults>().apply {
        value = null
    }
    val testResults: LiveData<TestResults> = _testResults

    /**
     * Placeholder for the start of today until loadAnswers replaces it; save or deleteTest called
     * earlier would use this placeholder.
     */
    private var answers = TestAnswers(
        MainActivity.startOfDay())

    fun loadAnswers(ans: TestAnswers)
    {
        answers = ans
        // Must run before loadTestResults, which reads answers.stressResistance.
        answers.calcStressResistance()

        loadTestResults()
    }

    private fun loadTestResults()
    {
        // Runs in viewModelScope, so the work is cancelled if the ViewModel is cleared before the
        // result is posted.
        viewModelScope.launch {
            val t = TestResults()

            t.resistance = Common.resistancePercentByLevel(answers.stressResistance)
            t.resistanceType = Common.resistanceTypeByLevel(answers.stressResistance)

            // Chooses the header and two body string ids for the resistance level.
            when(t.resistanceType)
            {
                ResistanceType.LOW ->{
                    t.resistanceHeader = R.string.resistance_low
                    t.resistanceText1 = R.string.resistance_text_low_1
                    t.resistanceText2 = R.string.resistance_text_low_2
                }
                ResistanceType.AVG ->{
                    t.resistanceHeader = R.string.resistance_avg
                    t.resistanceText1 = R.string.resistance_text_avg_1
                    t.resistanceText2 = R.string.resistance_text_avg_2
                }
                ResistanceType.HIGH ->{
                    t.resistanceHeader = R.string.resistance_high
                    t.resistanceText1 = R.string.resistance_text_high_1
                    t.resistanceText2 = R.string.resistance_text_high_2
                }
            }

            // 0 stands for "no earlier test" and later hides the frequency figures.
            t.lastDate = Repository.getLastTestDate(app, answers.day) ?: 0

            val lastResistance = Repository.getLastTestResistance(app, answers.day)

            if (lastResistance != null)
                // For example, resistance 70 now and 55 last time gives 15; with no earlier test
                // the field keeps its default.
                t.resistanceIncreaseValue = t.resistance - lastResistance

            val ans = Repository.getTestAnswersByDateValue(app, answers.day)

            if (ans != null)
            {
                // Compares with a test already stored for the same day: different answers mean
                // another test exists; identical answers mean this one is already saved. Both stay
                // false when nothing is stored.
                t.testAlreadyExists = ans.answersString() != answers.answersString()
                t.testAlreadySaved = ans.answersString() == answers.answersString()
            }

            // Reopening an already saved result therefore does not log a second completion.
            if (!t.testAlreadySaved)
            {
                // log analytics of test complete
                Analytics.logTestComplete(Repository.getTestCount(app), t.resistance)
            }

            var days = 1
            if (t.lastDate == 0L)
                t.frequencyVisible = false
            else{
                // Days are millisecond timestamps, so the gap becomes days; for example, 10.4 days
                // rounds to 10. days stays 1 when there is no earlier test.
                days = ((answers.day - t.lastDate) / 1000 / 3600 / 24.0F).roundToInt()

                // Frequencies are shown only if the previous test is at least 7 rounded days old.
                if (days < 7)
                    t.frequencyVisible = false
                else
                    t.frequencyVisible = true
            }

            // One counter per action position; slot a counts character a of each action's flag
            // string.
            var bad = ArrayList<Float>(10)
            for (i in 0..9)
                bad.add(0.0F)

            var good = ArrayList<Float>(10)
            for (i in 0..9)
                good.add(0.0F)

            if (t.frequencyVisible) {

                // load actions
                val actions = Repository.getAllActionsValue(app)

                // Takes actions from the previous test's day inclusive up to this test's day
                // exclusive; a null day counts as 0.
                actions?.filter { (it.day ?: 0) >= t.lastDate && (it.day ?: 0) < answers.day }
                    ?.forEach { action ->
                        action.badActions.forEachIndexed { a, value ->
                            if (value == '1') {
                                // Each '1' flag counts one occurrence of that action.
                                bad[a] += 1
                            }
                        }

                        action.goodActions.forEachIndexed { a, value ->
                            if (value == '1') {
                                good[a] += 1

                            }
                        }
                    }

                // scale counts to a weekly frequency
                bad.forEachIndexed { index, value ->
                    val perWeek = (value / days) * 7
                    // For example, 3 occurrences over 14 days gives 3 / 14 * 7 = 1.5 per week.
                    bad.set(index, perWeek)
                }

                good.forEachIndexed { index, value ->
                    val perWeek = (value / days) * 7
                    good.set(index, perWeek)
                }
            }

            // In the checks below, only answer values 0 and 1 trigger advice texts; other values
            // add none.
            val ansValues = answers.answers

            // section 1 sleep
            val s1 = ResultSection(R.string.stress_section_sleep_caption, true)
            // Bad-action slot 1 feeds the sleep action and slot 0 the no-sleep action.
            s1.action1 = ResultAction(R.string.action_sleep7, R.drawable.ic_diary_sleep, bad[1], t.frequencyVisible)
            s1.action2 = ResultAction(R.string.action_nosleep, R.drawable.ic_diary_dontsleep, bad[0], t.frequencyVisible)
            s1.linkPage = "sleep"

            var select1 = ansValues[0] == 0
            val select2 = ansValues[0] == 1
            val selectAny = select1 || select2

            var select3 = ansValues[1] == 0
            // Answer 1 to question 1 counts only when question 0 was also answered 0 or 1.
            select3 = select3 || (ansValues[1] == 1 && selectAny)

            // text1 is an intro that appears whenever any of the specific sleep texts does.
            if (selectAny || select3)
                s1.texts.add(R.string.stress_section_sleep_text1)
            if (select1)
                s1.texts.add(R.string.stress_section_sleep_text2)
            if (select2)
                s1.texts.add(R.string.stress_section_sleep_text3)
            if (select3)
                s1.texts.add(R.string.stress_section_sleep_text4)

            t.sections.add(s1)

            // section 2 gadget
            val s2 = ResultSection(R.string.stress_section_gadget_caption, true)
            s2.action1 = ResultAction(R.string.action_gadget, R.drawable.ic_diary_device, bad[2], t.frequencyVisible)
            s2.linkPage = "gadget"

            // select1 and select3 are reused from the sleep section and overwritten here.
            select1 = ansValues[2] == 0
            select3 = ansValues[2] == 1

            if (select1 || select3)
                s2.texts.add(R.string.stress_section_gadget_text1)
            if (select1)
                s2.texts.add(R.string.stress_section_gadget_text2)
            if (select3)
                s2.texts.add(R.string.stress_section_gadget_text3)

            t.sections.add(s2)

            // section 3 alcohol
            val s3 = ResultSection(R.string.stress_section_alcohol_caption, true)
            s3.action1 = ResultAction(R.string.action_alcohol, R.drawable.ic_diary_bar, bad[3], t.frequencyVisible)
            s3.linkPage = "alcohol"

            // Both alcohol texts share this one condition, so they appear together or not at all.
            select1 = ansValues[3] == 0 || ansValues[3] == 1

            if (select1)
                s3.texts.add(R.string.stress_section_alcohol_text1)
            if (select1)
                s3.texts.add(R.string.stress_section_alcohol_text2)

            t.sections.add(s3)

            // section 4 feel
            val s4 = ResultSection(R.string.stress_section_feel_caption, false)
            s4.action1 = ResultAction(R.string.action_gift, R.drawable.ic_diary_gift, good[3], t.frequencyVisible)
            s4.linkPage = "gift"

            // Questions 4–5 and 6–7 are paired: an answer of 1 adds a text only if its partner is
            // also 1, while a 0 on either one adds it.
            select1 = ansValues[4] == 0 || (ansValues[4]==1 && ansValues[5]==1) || ansValues[5]==0
            select3 = ansValues[6] == 0 || (ansValues[6]==1 && ansValues[7]==1) || ansValues[7]==0

            if (select1 || select3)
                s4.texts.add(R.string.stress_section_feel_text1)
            if (select1)
                s4.texts.add(R.string.stress_section_feel_text2)
            if (select3)
                s4.texts.add(R.string.stress_section_feel_text3)

            t.sections.add(s4)

            // section 5 physical
            val s5 = ResultSection(R.string.stress_section_physical_caption, false)
            s5.action1 = ResultAction(R.string.action_sport, R.drawable.ic_diary_sport, good[0], t.frequencyVisible)
            s5.action2 = ResultAction(R.string.action_walk, R.drawable.ic_diary_nature, good[5], t.frequencyVisible)

            s5.linkPage = "physical"

            // Question 8 answered 1 needs question 10 answered 0 or 1; question 9 answered 1 needs
            // question 8 answered 0 or 1.
            select1 = ansValues[8] == 0 || (ansValues[8]==1 && (ansValues[10]==0 || ansValues[10]==1))
            select3 = ansValues[9] == 0 || (ansValues[9]==1 && (ansValues[8]==0 || ansValues[8]==1))

            if (select1 || select3)
                s5.texts.add(R.string.stress_section_physical_text1)
            if (select1)
                s5.texts.add(R.string.stress_section_physical_text2)
            if (select3)
                s5.texts.add(R.string.stress_section_physical_text3)

            t.sections.add(s5)


            // section 6 time
            val s6 = ResultSection(R.string.stress_section_time_caption, false)
            s6.action1 = ResultAction(R.string.action_time, R.drawable.ic_diary_plan, good[4], t.frequencyVisible)
            s6.linkPage = "time"

            // Question 14 also gates the hobby section below.
            select1 = ansValues[11] == 0 || (ansValues[11]==1 && ansValues[14]==0)

            if (select1)
                s6.texts.add(R.string.stress_section_time_text1)
            if (select1)
                s6.texts.add(R.string.stress_section_time_text2)

            t.sections.add(s6)

            // section 7 practic
            val s7 = ResultSection(R.string.stress_section_practic_caption, false)
            s7.action1 = ResultAction(R.string.action_practic, R.drawable.ic_diary_meditation, good[1], t.frequencyVisible)
            s7.linkPage = "practic"

            // Both practice texts share this condition.
            select1 = ansValues[12] == 0 || ansValues[12] == 1

            if (select1)
                s7.texts.add(R.string.stress_section_practic_text1)
            if (select1)
                s7.texts.add(R.string.stress_section_practic_text2)

            t.sections.add(s7)

            // section 8 hobby
            val s8 = ResultSection(R.string.stress_section_hobby_caption, false)
            s8.action1 = ResultAction(R.string.action_hobby, R.drawable.ic_diary_hobby, good[6], t.frequencyVisible)
            s8.linkPage = "hobby"

            // Same pattern as the time section, with question 13 in place of question 11.
            select1 = ansValues[13] == 0 || (ansValues[13]==1 && ansValues[14]==0)

            if (select1)
                s8.texts.add(R.string.stress_section_hobby_text1)
            if (select1)
                s8.texts.add(R.string.stress_section_hobby_text2)

            t.sections.add(s8)


            // Observers receive the whole result at once, only after every section has been added.
            _testResults.postValue(t)
        }
    }

    fun save()
    {
        viewModelScope.launch {
            // Stores the answers last loaded. The launch is not awaited, so the caller continues
            // before the write finishes.
            Repository.saveTestAnswers(app, answers)
        }
    }

    fun deleteTest() {
        viewModelScope.launch {
            // Removes the stored test for this answers' day, whatever its answers are.
            Repository.deleteTestAnswers(app, answers.day)
        }
    }
}
