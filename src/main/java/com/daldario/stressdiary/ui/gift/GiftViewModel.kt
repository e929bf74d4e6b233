/*
 * Holds a count of gift purchases, both in app preferences and in LiveData for the screen. Each
 * purchase also records today's good-action entry through the repository. The count is read from
 * preferences once at construction. Each purchase then updates preferences, LiveData and the day's
 * actions, in that order.
 */
package com.daldario.stressdiary.ui.gift

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.database.Actions
import com.daldario.stressdiary.database.Repository
import kotlinx.coroutines.launch

class GiftViewModel(val app: Application) : AndroidViewModel(app) {

    private val _itemPurchased = MutableLiveData<Int>()
    val itemPurchased: LiveData<Int> = _itemPurchased

    init {
        // A missing key gives 0, so a first launch shows no purchases.
        val sharedPref = Repository.getAppPreferences(app)
        val count = sharedPref.getInt("itemPurchased", 0)
        _itemPurchased.value = count
    }

    fun purchaseItem() {
        val sharedPref = Repository.getAppPreferences(app)
        // The stored count is re-read here rather than taken from the LiveData. `apply()` writes
        // asynchronously.
        val count = sharedPref.getInt("itemPurchased", 0)
        with(sharedPref.edit()) {
            putInt("itemPurchased", count+1)
            apply()
        }
        // This only bumps the value if it is non-null, which the init block makes sure of. Setting
        // `value` directly means the call must happen on the main thread.
        _itemPurchased.value?.let { _itemPurchased.value = it + 1 }
        // If today has no entry, a new one is made. The string keeps its first three and last four
        // characters with "1" between them. For an 8-character string this sets the fourth
        // character to "1".
        viewModelScope.launch {
            (Repository.getActionsByDayValue(app, MainActivity.startOfDay()) ?: Actions(MainActivity.startOfDay())).let { a ->
                a.goodActions = a.goodActions.take(3) + "1" + a.goodActions.takeLast(4)
                Repository.saveActions(app, a)
            }
        }
    }

}
