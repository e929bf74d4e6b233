/*
 * Opens the moment view for one moment when its row in the statistics moment lists is tapped. The
 * listener reaches the navigation controller through the StatisticsInfoObserver that the owner
 * exposes, and from there the fragment held by that observer's noDataObserver.
 */
package com.daldario.stressdiary.ui.statistics

import android.view.View
import androidx.navigation.fragment.findNavController
import com.daldario.stressdiary.navigateSafe
import com.daldario.stressdiary.database.Moment
import kotlin.jvm.internal.Ref

/**
 * The moment-list observers (min and max) that own the rows this listener is set on.
 */
internal interface MomentRowOwner {
    val statisticsInfoObserver: StatisticsInfoObserver
}

internal class MomentClickListener(private val mom: Moment,
                                   private val view: View,
                                   private val owner: MomentRowOwner,
                                   private val curCount: Ref.IntRef,
                                   private val itemCount: Int
) : View.OnClickListener {

    /**
     * Only the moment's uid is handed to the generated directions. The moment view loads
     * everything else itself.
     */
    override fun onClick(v: View) {
        owner.statisticsInfoObserver.noDataObserver.fragment.findNavController().navigateSafe(
            StatisticsFragmentDirections.actionNavigationStatisticsToNavigationMomentView(mom.uid)
        )
    }
}
