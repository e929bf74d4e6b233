/*
 * Central access point for the stress diary's Room database, its default shared preferences and
 * two moment filters. The DAO and preference handles are created on first use and reused by every
 * later call. Suspending methods run DAO work on the IO dispatcher. Flow-returning methods pass
 * DAO flows through, sometimes combined with a filter StateFlow so results are recomputed whenever
 * either the stored data or the filter changes. The main filter feeds getFilteredMoments, while
 * the temporary filter feeds getTempFilteredMomentsCount and getEventsForFilter.
 */
package com.daldario.stressdiary.database

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import androidx.room.Room
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.ui.settings.DefaultFilterPeriod
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

object Repository {
  /**
   * Cached DAO, built on the first getDao call with the 2→3 and 3→4 migrations registered so an
   * older stored database is upgraded when it is opened.
   */
  private var _dao: StressDao? = null
  private var _prefs: SharedPreferences? = null

  /**
   * Only the context passed on the first call is used to build the database; contexts passed later
   * are ignored because the cached DAO is returned.
   */
  internal fun getDao(context: Context): StressDao {
    if (_dao == null) {
      _dao =
        Room.databaseBuilder(context, StressDatabase::class.java, "stress-database")
          .addMigrations(migrationFrom2To3, migrationFrom3To4)
          .build()
          .dao()
    }
    return _dao!!
  }

  fun getAppPreferences(app: Context): SharedPreferences {
    if (_prefs == null) {
      _prefs = PreferenceManager.getDefaultSharedPreferences(app)
    }
    return _prefs!!
  }

  var defaultFilterPeriod = DefaultFilterPeriod.ALL_MOMENTS

  /**
   * Resets both the main and the temporary filter to a fresh default so they start out equal; a
   * StateFlow does not re-emit a value equal to its current one.
   */
  suspend fun updateDefaultFilterPeriod() {
    _filter.emit(FilterOptions.getDefaultFilter(false))
    _tempFilter.emit(FilterOptions.getDefaultFilter(false))
  }

  // Фильтр для доступа из диалога
  internal val _tempFilter: MutableStateFlow<FilterOptions> by lazy {
    MutableStateFlow(FilterOptions.getDefaultFilter(false))
  }
  val tempFilter: Flow<FilterOptions> by lazy { _tempFilter }

  suspend fun setTempFilter(f: FilterOptions) {
    _tempFilter.emit(f)
  }

  // Основной фильтр
  internal val _filter: MutableStateFlow<FilterOptions> by lazy {
    MutableStateFlow(FilterOptions.getDefaultFilter(false))
  }
  val filter: Flow<FilterOptions> by lazy { _filter }

  suspend fun setFilter(f: FilterOptions) {
    _filter.emit(f)
  }

  fun getFilterValue(): FilterOptions {
    return _filter.value ?: FilterOptions.getDefaultFilter(false)
  }

  /**
   * Keeps the moments that pass every enabled criterion; null options return the input list
   * unchanged. Once add becomes false, the later checks are skipped.
   */
  internal fun filterMomentList(
    momentList: List<MomentWithEvent>,
    options: FilterOptions?,
    skipEvents: Boolean = false /* Вызов из getEventsForFilter */
  ): List<MomentWithEvent> {
    if (options == null) {
      return momentList
    }
    val result = mutableListOf<MomentWithEvent>()
    for (r in momentList) {
      var add = true

      if (options.filterDateTime) {
        // With filterDateTime on but no datePair, neither the date nor the time-of-day check is
        // applied.
        if (options.datePair!=null){
          // A moment without a datetime is treated as timestamp 0. dtTime is its offset in
          // milliseconds from MainActivity.startOfDay of that timestamp.
          val dtMoment = r.moment?.datetime?.time ?: 0
          val dtTime = dtMoment- MainActivity.startOfDay(dtMoment)
          // Example: time1 of 09:30 gives 34,200,000 ms; time2 of 18:00 gives 64,859,000 ms, so
          // the extra 59 seconds make the whole 18:00 minute inclusive.
          val time1 = options.time1.hh * 3600*1000 + options.time1.mm * 60*1000
          val time2 = options.time2.hh * 3600*1000 + options.time2.mm * 60*1000 + 59*1000
          // The moment must fall on or after the start of the first date's day, its own start of
          // day must not be later than datePair.second, and its time of day must lie within
          // time1..time2 inclusive.
          add = add
              &&  dtMoment >= MainActivity.startOfDay(options.datePair!!.first)
              &&  MainActivity.startOfDay(dtMoment) <= options.datePair!!.second
              &&  !(dtTime < time1 || dtTime > time2)
        }
      }

      if (add && options.filterStress) {
        // A missing moment counts as stress 0, so it passes only when stress1 is 0 or lower.
        val stress: Int = r.moment?.stress ?: 0
        add = add && stress >= options.stress1 && stress <= options.stress2
      }

      if (add && options.filterEvents && !skipEvents) {
        // Matches by the row's eventid against the uids of the selected events; an empty selection
        // rejects every row. skipEvents turns this check off.
        add =  add && options.events.any { it.uid == r.eventid }
      }

      if (add && options.filterSmile) {
        // If the moment is null, add stays true, so rows without a moment are not filtered out by
        // smile or result.
        r.moment?.let { m ->
          val smile: Int = m.smileInd
          // The flags smile1..smile6 select smileInd values 0..5; for example, smileInd 2 passes
          // only when smile3 is set.
          add =  add && (
                  options.smile1 && smile==0
                          ||  options.smile2 && smile==1
                          ||  options.smile3 && smile==2
                          ||  options.smile4 && smile==3
                          ||  options.smile5 && smile==4
                          ||  options.smile6 && smile==5
                  )
        }
      }

      if (add && options.filterResult) {
        r.moment?.let { m ->
          val v: Int = m.situationInd
          // result1..result3 select situationInd values 0..2; any other index fails whenever this
          // filter is on.
          add =  add && (
                  options.result1 && v==0
                          ||  options.result2 && v==1
                          ||  options.result3 && v==2
                  )
        }
      }

      if (add) {
        result.add(r)
      }
    }
    return result
  }

  suspend fun getMomentCount(context: Context): Int {
    val dao = getDao(context)
    return withContext(Dispatchers.IO) {
      dao.getMomentCount()
    }
  }

  fun getFilteredMoments(context: Context): Flow<List<MomentWithEvent>> {
    // combine emits only after both flows have emitted once, then refilters the full list on every
    // database change or filter change.
    return getAllMoments(context).combine(filter) { moments, options ->
      filterMomentList(moments, options, false)
    }
  }

  // Кол-во записей по фильтру для диалога
  fun getTempFilteredMomentsCount(context: Context): Flow<Int> {
    // Counts the same way as the main list, but against the temporary filter, so a count can be
    // shown before the main filter is changed.
    return getAllMoments(context).combine(tempFilter) { moments, options ->
      filterMomentList(moments, options, false).size
    }
  }

  // Данные для выбора событий в диалоге фильтра
  fun getEventsForFilter(context: Context): Flow<List<EventWithCount>> {
    // The temporary filter is passed to eventsForFilter together with the full moment list, not a
    // prefiltered one.
    return getAllMoments(context).combine(tempFilter) { moments, options ->
      eventsForFilter(moments, options)
    }
  }

  suspend fun addMoment(context: Context, moment: Moment) {
    // короткая пауза перед добавлением
    delay(50)
    val dao = getDao(context)
    withContext(Dispatchers.IO) {
      dao.addMoment(moment)
    }
  }

  suspend fun updateMoment(context: Context, moment: Moment) {
    val dao = getDao(context)
    withContext(Dispatchers.IO) {
      dao.updateMoment(moment)
    }
  }

  suspend fun addEvent(context: Context, event: Event): Long {
    val dao = getDao(context)
    return withContext(Dispatchers.IO) {
      dao.addEvent(event)
    }
  }

  suspend fun saveActions(context: Context, actions: Actions) {
    val dao = getDao(context)
    // Both texts are cut to at most 20 characters on the passed Actions object itself, so the
    // caller's instance is changed too.
    if (actions.badText.length > 20) {
      actions.badText = actions.badText.take(20)
    }
    if (actions.goodText.length > 20) {
      actions.goodText = actions.goodText.take(20)
    }
    withContext(Dispatchers.IO) {
      dao.saveActions(actions)
    }
  }

  suspend fun saveTestAnswers(context: Context, testAnswers: TestAnswers) {
    val dao = getDao(context)
    withContext(Dispatchers.IO) {
      dao.saveAnswers(TestAnswersTable.fromModel(testAnswers))
    }
  }

  suspend fun deleteTestAnswers(context: Context, day: Long) {
    val dao = getDao(context)
    withContext(Dispatchers.IO) {
      dao.deleteAnswersForDay(day)
    }
  }

  fun getAllEvents(context: Context) =
      getDao(context).getAllEvents()

  suspend fun getAllEventsValue(context: Context) =
    withContext(Dispatchers.IO) {
      getDao(context).getAllEventsValue()
    }

  suspend fun getAllTestAnswersValue(context: Context) =
    withContext(Dispatchers.IO) {
      // The helper receives an empty ObjectRef, and whatever its element holds afterwards is
      // returned; it stays null if nothing is assigned.
      Ref.ObjectRef<List<TestAnswers>>().also { loadAllTestAnswersValue(context, it) }.element
    }

  suspend fun getTestAnswersByDateValue(context: Context, day: Long) =
    withContext(Dispatchers.IO) {
      Ref.ObjectRef<TestAnswers?>().also { getTestAnswersByDateValue(context, it, day) }.element
    }

  fun getAllTestAnswers(context: Context): Flow<List<TestAnswers>> =
    getDao(context).getAllAnswers().map { list -> list.map { it.toModel() } }

  fun getAllEventsWithCount(context: Context): Flow<List<EventWithCount>> =
    getDao(context).getAllEventsWithCount().map { list -> list.sortedByDescending { it.eventCount } }

  fun getAllMoments(context: Context): Flow<List<MomentWithEvent>> =
    getDao(context).getAllMomentsWithEvents()

  suspend fun getAllMomentsValue(context: Context): List<MomentWithEvent> =
    withContext(Dispatchers.IO) {
      getDao(context).getAllMomentsWithEventsValue()
    }

  fun getAllActions(context: Context): Flow<List<Actions>> =
    getDao(context).getAllActions()

  /**
   * Recomputed whenever either the actions table or the test answers emit, after both have emitted
   * at least once.
   */
  fun getAllActionsWithResistance(context: Context):
      Flow<List<ActionsWithResistance>> =
  getDao(context).getAllActions().combine(getAllTestAnswers(context)) { actions, tests ->
    getAllActionsWithResistanceWork(actions, tests)
  }

  suspend fun getAllActionsValue(context: Context) =
    withContext(Dispatchers.IO) {
      getDao(context).getAllActionsValue()
    }

  fun getActionsByDay(context: Context, day: Long): Flow<Actions?> =
      getDao(context).getActionsByDay(day)

  suspend fun getActionsByDayValue(context: Context, day: Long) =
    withContext(Dispatchers.IO) {
      getDao(context).getActionsByDayValue(day)
    }

  suspend fun getMomentByIdValue(context: Context, id: Long): MomentWithEvent? =
    withContext(Dispatchers.IO) {
      getDao(context).getMomentByIdValue(id)
    }

  suspend fun deleteMoment(context: Context, id: Long) {
    withContext(Dispatchers.IO) {
      getDao(context).deleteMoment(id)
    }
  }

  suspend fun deleteEvent(context: Context, id: Long) {
    withContext(Dispatchers.IO) {
      deleteEventWork(context, id)
    }
  }

  suspend fun saveEvent(context: Context, ev: Event) {
    withContext(Dispatchers.IO) {
      getDao(context).updateEvent(ev)
    }
  }

  suspend fun addInitialEvents(context: Context) {
    withContext(Dispatchers.IO) {
      with(getDao(context)) {
        // Seeds events only into an empty events table, so repeated calls do not add duplicates.
        if (eventsCount() == 0) {
          addInitialEventsWork(context)
        }
      }
    }
  }

  suspend fun deleteAllData(context: Context) {
    withContext(Dispatchers.IO) {
      deleteAllDataWork(context)
    }
  }

  suspend fun getEventByName(context: Context, eventName: String): Event? =
    if (eventName == "") null
    else withContext(Dispatchers.IO) {
      getDao(context).getEventByName(eventName)
    }

  suspend fun getLastTestDate(context: Context, curDate: Long) =
    withContext(Dispatchers.IO) {
      Ref.ObjectRef<Long?>().also { lastTestDate(context, curDate, it) }.element
    }

  suspend fun getTestCount(context: Context) =
    withContext(Dispatchers.IO) {
      // IntRef starts at 0, so 0 is returned if the helper does not set it.
      Ref.IntRef().also { getTestCount(it, context) }.element
    }

  suspend fun getLastTestResistance(context: Context, curDate: Long) =
    withContext(Dispatchers.IO) {
      Ref.ObjectRef<Int?>().also { lastTestResistance(context, curDate, it) }.element
    }

}
