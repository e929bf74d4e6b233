/*
 * Feeds a ViewPager2 with one FragmentMomentView per entry of momentList, passing that moment's
 * uid as "moment_id". getItemId and containsItem both key on the same uid, so the pager can match
 * kept fragments to list entries.
 */
package com.daldario.stressdiary.ui.moment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.daldario.stressdiary.database.MomentWithEvent

class MomentViewAdapter(fragment: Fragment, val momentList: List<MomentWithEvent>) : FragmentStateAdapter(fragment) {

    override fun getItemCount():Int {
        return momentList.size
    }

    override fun createFragment(position: Int): Fragment {
        // Return a NEW fragment instance in createFragment(int)
        val fragment = FragmentMomentView()
        fragment.arguments = Bundle().apply {
            // An entry without a moment passes -1.
            putLong("moment_id", momentList[position].moment?.uid
                ?: -1
            )
        }
        return fragment
    }

    /**
     * Overriding the position-based default ids means FragmentStateAdapter also needs containsItem
     * to agree with these ids.
     */
    override fun getItemId(position: Int): Long {
        return momentList[position].moment?.uid
            ?: -1L
    }

    override fun containsItem(itemId: Long): Boolean {
        // This is a linear scan of the list on each call.
        return momentList.find{ it.moment?.uid == itemId } != null
    }


}
