/*
 * Backs the diary screens by turning the shared diary item stream into moment lists, per-moment
 * neighbour lookups and aggregated statistics, alongside UI state such as onboarding flags, view
 * type, expanded sections and chosen actions. Persistent flags live in
 * Repository.getAppPreferences, and each setter saves its flag and also pushes the new value to
 * its LiveData so observers update at once. allDiaryItems is the root source: allMoments, isEmpty,
 * noData and stats are mapped from it, and the in-app review decision reads its current value
 * synchronously. Recomputing stats also overwrites _curAction.
 */
package com.daldario.stressdiary.ui.diary

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope

import com.daldario.stressdiary.Common
import com.daldario.stressdiary.R
import com.daldario.stressdiary.ToastEvent
import com.daldario.stressdiary.ViewModelWithMessage
import com.daldario.stressdiary.database.Actions
import com.daldario.stressdiary.database.Event
import com.daldario.stressdiary.database.EventWithCount
import com.daldario.stressdiary.database.FilterOptions
import com.daldario.stressdiary.database.MomentWithEvent
import com.daldario.stressdiary.database.Repository
import com.daldario.stressdiary.database.TestAnswers
import com.daldario.stressdiary.ui.settings.DefaultFilterPeriod
import com.daldario.stressdiary.ui.diary.setUpDefaultFilter as setUpDefaultFilterTask

import java.util.Date

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

import kotlinx.coroutines.launch

class DiaryViewModel(val app: Application) : AndroidViewModel(app), ViewModelWithMessage {
    private val _message = MutableLiveData<ToastEvent>()
    override val message: LiveData<ToastEvent> get() = _message

    /**
     * postValue may be called from any thread and delivers later on the main thread, which suits
     * coroutine callers such as deleteMoment.
     */
    fun postMessage(message: String) {
        _message.postValue(ToastEvent(message))
    }

    /**
     * setValue must run on the main thread and updates observers immediately.
     */
    fun setMessage(message: String) {
        _message.value = ToastEvent(message)
    }

    /**
     * filter
     */

    val filter: LiveData<FilterOptions> by lazy {
        FilterLiveDataProvider()
    }

    /**
     * valueOf throws IllegalArgumentException if the stored string is not a DefaultFilterPeriod
     * constant name; "ALL_MOMENTS" is used only when the key is absent.
     */
    fun setUpDefaultFilter() {
        val pref = Repository.getAppPreferences(app)
        val defaultFilterPeriod = DefaultFilterPeriod.valueOf(pref.getString("default_filter_period", "ALL_MOMENTS")!!)
        Log.d("prdeb5", "set up 1 $defaultFilterPeriod")
        Repository.defaultFilterPeriod = defaultFilterPeriod
        // The imported function is aliased because a bare setUpDefaultFilter() here would resolve
        // to this member and recurse.
        viewModelScope.launch {
            setUpDefaultFilterTask()
        }
    }

    /**
     * moment list
     */

    val allMoments: LiveData<List<MomentWithEvent>> by lazy {
        allDiaryItems.map { AllMomentsMapper.apply(it) }
    }

    /**
     * onboarding
     */

    private val _isTutorialShown = MutableLiveData<TutorialShownResult>().apply {
        value = getTutorialShownResult()
    }
    val isTutorialShown: LiveData<TutorialShownResult> = _isTutorialShown

    /**
     * The general "tutorial_shown" flag overrides both specific flags, so one stored true marks
     * test and moment tutorials as shown together.
     */
    private fun getTutorialShownResult(): TutorialShownResult {
        val prefs = Repository.getAppPreferences(app)
        val tutorialAll = prefs.getBoolean("tutorial_shown", false)
        return TutorialShownResult(
            tutorialAll || prefs.getBoolean("tutorial_shown_test", false),
            tutorialAll || prefs.getBoolean("tutorial_shown_moment", false)
        )
    }

    /**
     * Flags are only ever set to true here, never cleared; passing false for both changes nothing
     * but still republishes the current result.
     */
    fun setTutorialShown(onlyTest: Boolean, onlyMoment: Boolean) {
        val prefs = Repository.getAppPreferences(app).edit()
        if (onlyMoment) {
            prefs.putBoolean("tutorial_shown_moment", true)
        }
        if (onlyTest) {
            prefs.putBoolean("tutorial_shown_test", true)
        }
        // commit writes synchronously before getTutorialShownResult rereads the preferences, so
        // the republished result includes the new flags.
        prefs.commit()
        _isTutorialShown.value = getTutorialShownResult()
    }

    private val _isOnboardShown = MutableLiveData<Boolean>().apply {
        value = Repository.getAppPreferences(app).getBoolean("onboard_shown", false)
    }
    val isOnboardShown: LiveData<Boolean> = _isOnboardShown

    /**
     * The LiveData is set directly rather than reread, while apply persists in the background.
     */
    fun setOnboardShown() {
        Repository.getAppPreferences(app).edit().putBoolean("onboard_shown", true).apply()
        _isOnboardShown.value = true
    }

    private val _isTutorialNoPicsShown = MutableLiveData<Boolean>().apply {
        value = Repository.getAppPreferences(app).getBoolean("tutorial_nopics_shown", false)
    }
    val isTutorialNoPicsShown: LiveData<Boolean> = _isTutorialNoPicsShown

    fun setTutorialNoPicsShown() {
        Repository.getAppPreferences(app).edit().putBoolean("tutorial_nopics_shown", true).apply()
        _isTutorialNoPicsShown.value = true
    }

    /**
     * view type
     */

    private val _isShortViewType = MutableLiveData<Boolean>().apply {
        value = false
    }
    val isShortViewType: LiveData<Boolean> = _isShortViewType

    /**
     * The null check means the toggle does nothing if the value was ever cleared; since it starts
     * false, the first call yields true.
     */
    fun switchViewType() {
        _isShortViewType.value?.let {
            _isShortViewType.value = !it
        }
    }

    /**
     * review request
     */

    private var inAppReviewLastShown: Long?
    private var inAppReviewLastShownTry: Long?

    init {
        // getLong defaults to 0, so a review never shown or tried counts as shown at the epoch and
        // passes the day and minute gates.
        val prefs = Repository.getAppPreferences(app)
        inAppReviewLastShown = prefs.getLong("review_shown", 0)
        inAppReviewLastShownTry = prefs.getLong("review_shown_try", 0)
    }

    /**
     * The timestamp is kept in memory for needToShowInAppReview and persisted so the gap survives
     * a restart.
     */
    fun setInAppReviewJustShown() {
        inAppReviewLastShown = Date().time
        val prefs = Repository.getAppPreferences(app).edit()
        prefs.putLong("review_shown", inAppReviewLastShown ?: 0)
        prefs.apply()
    }

    fun setInAppReviewJustTriedToShow() {
        inAppReviewLastShownTry = Date().time
        val prefs = Repository.getAppPreferences(app).edit()
        prefs.putLong("review_shown_try", inAppReviewLastShownTry ?: 0)
        prefs.apply()
    }

    /**
     * Gates run in order and any failure returns false: at least 3 days since the last shown
     * review (e.g. 2.9 days = 250560000 ms, which integer-divides to 2 days, rejects), 5 minutes
     * since the last try, at least 5 moments, the latest added 0 to 900 seconds ago with smileInd
     * at least 3, and 24 hours between the oldest and newest listed moment.
     */
    fun needToShowInAppReview(): Boolean {
        inAppReviewLastShown?.let { lastShown ->
            val daysFromLast = (Date().time - lastShown) / 1000 / 3600 / 24
            if (daysFromLast < REVIEW_DAYS_FROM_LAST_SHOW) {
                Common.formatDate(lastShown)
                Common.formatTime(lastShown)
                return false
            }
            val minutesFromLastTry = (Date().time - (inAppReviewLastShownTry ?: 0)) / 1000 / 60
            if (minutesFromLastTry < REVIEW_MINUTES_FROM_LAST_SHOW_TRY) {
                Common.formatDate(inAppReviewLastShownTry ?: 0)
                Common.formatTime(inAppReviewLastShownTry ?: 0)
                return false
            }
            // moments only, newest first
            val lastMoments = allDiaryItems.value?.filter {
                it.itemType == DiaryItem.DIARY_ITEM_MOMENT
            }?.map {
                it.itemMoment
            } ?: return false
            if (lastMoments.size < REVIEW_MOMENT_COUNT) {
                return false
            }
            // first() is treated as the most recent moment and last() as the oldest, so this
            // relies on the list order of allDiaryItems.
            val lastMoment = lastMoments.first() ?: return false
            // A datetime in the future gives negative seconds and fails the lower bound of 0.
            val momentAddedSeconds = (Date().time - (lastMoment.moment?.datetime?.time ?: 0)) / 1000
            if (momentAddedSeconds < REVIEW_GOOD_MOMENT_ADDED_FROM_SEC || momentAddedSeconds > REVIEW_GOOD_MOMENT_ADDED_TO_SEC) {
                return false
            }
            if ((lastMoment.moment?.smileInd ?: 0) < 3) {
                return false
            }
            val lastMomentsFirst = lastMoments.last() ?: return false
            val millisSinceFirstMoment =
                (lastMoment.moment?.datetime?.time ?: 0) - (lastMomentsFirst.moment?.datetime?.time
                    ?: 0)
            val hoursSinceFirstMoment = millisSinceFirstMoment / 1000 / 3600
            // Example: oldest at 10:00 and newest 23 hours 59 minutes later gives 86340000 ms,
            // which integer-divides to 23 hours, below 24, so no review.
            if (hoursSinceFirstMoment < REVIEW_HOURS_SINCE_FIRST_MOMENT) {
                return false
            }

            // Recording the try before returning true makes the 5-minute gate block repeated
            // prompts even if the caller never shows the review.
            setInAppReviewJustTriedToShow()
            return true
        }
        return false
    }

    /**
     * DIARY ITEMS
     */

    val allDiaryItems: LiveData<List<DiaryItem>> by lazy {
        // The lazy delegate must stay declared above isEmpty and noData, whose eager initializers
        // reach it through allMoments during construction.
        AllDiaryItems(this)()
    }

    /**
     * CURRENT PAGE
     */

    private val _currentViewMomentPage = MutableLiveData<PagePositionAction>()
    val currentViewMomentPage: LiveData<PagePositionAction>
        get() = _currentViewMomentPage

    fun setCurrentPage(page: Int, smooth: Boolean) {
        _currentViewMomentPage.value = PagePositionAction(page, smooth)
    }

    /**
     * Plain mutable field with no LiveData, so changes are not observed.
     */
    var addedMomentToDay: Long? = null

    /**
     * EMPTY
     */

    val isEmpty: LiveData<Boolean> = allMoments.map { it.isEmpty() }

    /**
     * ACTION LIST
     */

    val allActions: LiveData<List<Actions>> by lazy {
        Repository.getAllActions(getApplication()).asLiveData().map { ActionsSortedByDay.apply(it) }
    }

    /**
     * Emits null when no Actions entry has a day exactly equal to the given value.
     */
    fun actionsByDay(day: Long): LiveData<Actions?> {
        return allActions.map { it.find { m -> m.day == day } }
    }

    /**
     * MOMENTS
     */

    fun momentById(id: Long): LiveData<MomentWithEvent?> {
        return allMoments.map { it.find { m -> m.moment?.uid == id } }
    }

    /**
     * Reads the current snapshot only; pos must be within the list, and a null is returned when no
     * list has been loaded yet.
     */
    fun momentIdByPosition(pos: Int): Long? {
        return allMoments.value?.get(pos)?.moment?.uid
    }

    /**
     * Produces time then date separated by a space, and an empty string when the id is unknown,
     * its datetime is null or nothing is loaded.
     */
    fun momentNameById(id: Long): String {
        allMoments.value?.firstOrNull { it.moment?.uid == id }?.moment?.datetime?.let {
            return "${Common.formatTime(it.time)} ${Common.formatDate(it.time)}"
        }

        return ""
    }

    fun hasMomentId(id: Long): Boolean {
        return allMoments.value?.firstOrNull { it.moment?.uid == id } != null
    }

    fun isFirstMoment(id: Long): LiveData<Boolean> = allMoments.map {
        IsFirstMomentMapper(id).apply(it)
    }

    fun isLastMoment(id: Long): LiveData<Boolean> = allMoments.map {
        IsLastMomentMapper(id).apply(it)
    }

    fun prevMomentPrc(id: Long): LiveData<Int?> = allMoments.map {
        PrevMomentStressMapper(id).apply(it)
    }

    fun nextMomentPrc(id: Long): LiveData<Int?> = allMoments.map {
        NextMomentStressMapper(id).apply(it)
    }

    /**
     * A null id ends the coroutine before deletion, so neither cb nor the toast runs; otherwise cb
     * runs only after the repository call returns.
     */
    fun deleteMoment(momentId: Long?, cb: () -> Unit) {
        viewModelScope.launch {
            if (momentId == null) {
                return@launch
            }
            Repository.deleteMoment(getApplication(), momentId)
            cb()
            postMessage(app.getString(R.string.toast_moment_deleted))
        }
    }

    val noData: LiveData<Boolean> = allMoments.map { it.isEmpty() }

    /**
     * STATS
     */

    private val _dateRange = MutableLiveData<Pair<Long, Long>?>().apply {
        value = null
    }
    val dateRange: LiveData<Pair<Long, Long>?> = _dateRange

    /**
     * Requires at least one loaded moment with a datetime; otherwise the !! throws
     * NullPointerException. Missing datetimes compare as 0 and so can be picked as the minimum.
     */
    fun totalDateRange(): Pair<Long, Long> {
        val dateFrom = allMoments.value?.minByOrNull {
            it.moment?.datetime?.time ?: 0
        }?.moment?.datetime?.time
        val dateTo = allMoments.value?.maxByOrNull {
            it.moment?.datetime?.time ?: 0
        }?.moment?.datetime?.time
        return Pair(dateFrom!!, dateTo!!)
    }

    fun setDateRange(p: Pair<Long, Long>) {
        _dateRange.value = p
    }

    /**
     * A getter, so every read builds a fresh mapped LiveData and repeats the whole computation for
     * each observer.
     */
    val stats: LiveData<StatisticsInfo>
        get() = allDiaryItems.map { curDiaryList ->
            val curList = curDiaryList.filter { it.itemType == DiaryItem.DIARY_ITEM_MOMENT }.map { it.itemMoment!! }
                .sortedBy { it.moment?.stressValue() ?: 0 }

            val statsResult = StatisticsInfo()
            if (curList.isNotEmpty()) {
                statsResult.empty = false
                // Example: stress values 20, 40 and 60 give 120 / 3 = 40.0.
                statsResult.avg = curList.sumBy {
                    it.moment?.stressValue() ?: 0
                } / curList.size.toFloat()
                statsResult.max = curList.fold(0) { acc, curVal ->
                    max(acc, curVal.moment?.stressValue() ?: 0)
                }
                // Starts from 200, so a list whose values all exceed 200 would report 200 as the
                // minimum.
                statsResult.min = curList.fold(200) { acc, curVal ->
                    min(acc, curVal.moment?.stressValue() ?: 0)
                }
                statsResult.maxMoments =
                    curList.filter { (it.moment?.stressValue() ?: 0) == statsResult.max }
                        .sortedByDescending { it.moment?.stressValue() ?: 0 }
                statsResult.minMoments =
                    curList.filter { (it.moment?.stressValue() ?: 0) == statsResult.min }
                        .sortedByDescending { it.moment?.stressValue() ?: 0 }

                statsResult.mostEvents = curList.groupBy {
                    it.eventname
                }.map {
                    EventWithCount().apply {
                        event = Event(it.key)
                        // Average stress per event scaled by 10 and rounded, so values 40 and 55
                        // give 47.5 * 10 = 475.
                        eventCount = (it.value.sumBy { moment ->
                            moment.moment?.stressValue() ?: 0
                        } / it.value.size.toFloat() * 10).roundToInt()
                    }
                }.sortedByDescending { it.eventCount }

                statsResult.freqEvents = curList.groupBy {
                    it.eventname
                }.map {
                    EventWithCount().apply {
                        event = Event(it.key)
                        eventCount = it.value.size
                    }
                }.sortedByDescending { it.eventCount }
                // sortedBy orders null datetimes first.
                statsResult.dataForChart = DataForChart(curList.sortedBy { it.moment?.datetime })

                val curDayList =
                    curDiaryList.filter { it.itemType == DiaryItem.DIARY_ITEM_DAY }.map { it.itemDay!! }

                statsResult.testResults = curDayList
                    .filter { it.resistance != null }
                    .map {
                        TestAnswers(it.time).apply {
                            stressResistance = it.resistance ?: 0
                        }
                    }

                // each '1' at position i marks the action with id i as done on that day
                fun markActions(watchList: List<ActionData>, rowData: String, time: Long) {
                    // Example: "0101" marks ids 1 and 3; any character other than '1' only
                    // advances the index, and an id missing from watchList adds nothing.
                    var indexToTest = 0
                    for (ch in rowData) {
                        if (ch == '1') {
                            // If several entries share an id, only the last one receives the date.
                            watchList.lastOrNull { it.id == indexToTest }?.dateList?.add(time)
                        }
                        indexToTest++
                    }
                }

                curDayList.forEach { day ->
                    day.actions?.badActions?.let { badData ->
                        markActions(statsResult.badActionsList, badData, day.time)
                    }
                }

                curDayList.forEach { day ->
                    day.actions?.goodActions?.let { goodData ->
                        markActions(statsResult.goodActionsList, goodData, day.time)
                    }
                }

                // maxByOrNull keeps the first entry on a tie, and -1 means no action was marked on
                // any day.
                val maxCountBadInd =
                    statsResult.badActionsList.filter { it.dateList.size > 0 }
                        .maxByOrNull { it.dateList.size }?.id ?: -1
                val maxCountGoodInd =
                    statsResult.goodActionsList.filter { it.dateList.size > 0 }
                        .maxByOrNull { it.dateList.size }?.id ?: -1
                // Each recomputation replaces any choice made through selectCurBadAction or
                // selectCurGoodAction.
                _curAction.value = ChosenActions(maxCountBadInd, maxCountGoodInd)
            }

            statsResult
        }

    private val _minExpanded = MutableLiveData<Boolean>().apply {
        value = false
    }
    val minExpanded: LiveData<Boolean> = _minExpanded

    fun toggleMinExpanded() {
        _minExpanded.value?.let {
            _minExpanded.value = !it
        }
    }

    private val _maxExpanded = MutableLiveData<Boolean>().apply {
        value = false
    }
    val maxExpanded: LiveData<Boolean> = _maxExpanded

    fun toggleMaxExpanded() {
        _maxExpanded.value?.let {
            _maxExpanded.value = !it
        }
    }

    private val _mostExpanded = MutableLiveData<Boolean>().apply {
        value = false
    }
    val mostExpanded: LiveData<Boolean> = _mostExpanded

    fun toggleMostExpanded() {
        _mostExpanded.value?.let {
            _mostExpanded.value = !it
        }
    }

    private val _freqExpanded = MutableLiveData<Boolean>().apply {
        value = false
    }
    val freqExpanded: LiveData<Boolean> = _freqExpanded

    fun toggleFreqExpanded() {
        _freqExpanded.value?.let {
            _freqExpanded.value = !it
        }
    }

    /**
     * -1 in either slot means nothing is selected on that side.
     */
    private val _curAction = MutableLiveData<ChosenActions>().apply {
        value = ChosenActions(-1, -1)
    }
    val curAction: LiveData<ChosenActions> = _curAction

    /**
     * Selecting the index already chosen clears it to -1; any other index replaces it, and the
     * good side is kept unchanged.
     */
    fun selectCurBadAction(ind: Int) {
        if (_curAction.value?.badInd == ind) {
            _curAction.value = ChosenActions(-1, _curAction.value?.goodInd ?: -1)
        } else {
            _curAction.value = ChosenActions(ind, _curAction.value?.goodInd ?: -1)
        }
    }

    /**
     * Mirrors selectCurBadAction for the good side, leaving badInd as it was.
     */
    fun selectCurGoodAction(ind: Int) {
        if (_curAction.value?.goodInd == ind) {
            _curAction.value = ChosenActions(_curAction.value?.badInd ?: -1, -1)
        } else {
            _curAction.value = ChosenActions(_curAction.value?.badInd ?: -1, ind)
        }
    }

    companion object {
        /**
         * Together with REVIEW_GOOD_MOMENT_ADDED_TO_SEC this sets the seconds window in which the
         * latest moment must have been added.
         */
        val REVIEW_GOOD_MOMENT_ADDED_FROM_SEC = 0
        val REVIEW_DAYS_FROM_LAST_SHOW = 3
        val REVIEW_MINUTES_FROM_LAST_SHOW_TRY = 5
        val REVIEW_HOURS_SINCE_FIRST_MOMENT =
            24          // time since first added moment required to show in-app google review
        val REVIEW_MOMENT_COUNT = 5       // moment count required to show in-app google review
        val REVIEW_GOOD_MOMENT_ADDED_TO_SEC = 15 * 60     // assume "good moment" was added no later than 15 minutes ago
        val DAYS_FOR_NEXT_TEST = 14
    }
}
