/*
 * Binds a settings screen to a SettingsViewModel shared with the host activity. onCreateView
 * registers LiveData observers that copy each stored value into the views, and onViewCreated
 * attaches click handlers that send user actions back to the view model. Switches and the filter
 * radio group have their change listeners removed before each programmatic update and added again
 * after it, so a value coming from the view model is not sent back as if the user had made it.
 * onStart clears a notification log object, and onStop, if that object reports a change, logs the
 * count and both times through Analytics.
 */
package com.daldario.stressdiary.ui.settings

import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.TimePicker
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.switchmaterial.SwitchMaterial
import com.daldario.stressdiary.Analytics
import com.daldario.stressdiary.R

class EditSettingsFragment : Fragment() {

    /**
     * activityViewModels scopes the view model to the activity, so its values survive the
     * recreate() triggered by the dark theme switch and are shared with other fragments of that
     * activity.
     */
    private val settingsViewModel: SettingsViewModel by activityViewModels()
    private val notificationLogData = NotificationLogData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_edit_settings, container, false)

        // Observers are tied to viewLifecycleOwner and look views up through requireView().
        // LiveData delivers values only once that owner is started, which is after onCreateView
        // has returned root and the view is attached to the fragment.
        settingsViewModel.notificationCount.observe(viewLifecycleOwner) { notificationCount ->
            requireView().findViewById<TextView>(R.id.menu_value_notifications).apply {
                text = notificationCount.toString()
            }
            requireView().findViewById<ImageView>(R.id.menu_img_notifications_left).apply {
                // A count of 1 or less disables the left arrow, so a count of 1 shows it disabled
                // and a count of 2 enables it. A disabled view ignores taps, so
                // notificationCountDown is not reached from here at that point. No upper bound is
                // applied to the right arrow in this fragment.
                isEnabled = notificationCount > 1
            }
        }
        settingsViewModel.time1.observe(viewLifecycleOwner) { hm ->
            requireView().findViewById<TextView>(R.id.menu_time1).apply {
                // The label shows TimeHM.toString(). onStop reads this same text back for the
                // analytics string, so changing the format also changes what is logged.
                text = hm.toString()
            }
        }
        settingsViewModel.time2.observe(viewLifecycleOwner) { hm ->
            requireView().findViewById<TextView>(R.id.menu_time2).apply {
                text = hm.toString()
            }
        }
        settingsViewModel.darkthemeEnabled.observe(viewLifecycleOwner) { isEnabled ->
            // Detach the listener so the programmatic update below doesn't trigger it
            requireView().findViewById<SwitchMaterial>(R.id.menu_switch_darktheme)
                .setOnCheckedChangeListener(null)
            requireView().findViewById<SwitchMaterial>(R.id.menu_switch_darktheme).apply {
                isChecked = isEnabled
            }
            if (isEnabled) {
                requireView().findViewById<TextView>(R.id.menu_desc_darktheme)
                    .setText(getString(R.string.dark_theme_on))
            }
            else {
                requireView().findViewById<TextView>(R.id.menu_desc_darktheme)
                    .setText(getString(R.string.dark_theme_off))
            }

            requireView().findViewById<SwitchMaterial>(R.id.menu_switch_darktheme)
                .setOnCheckedChangeListener { _, isChecked ->
                    settingsViewModel.darkthemeEnabledSwitch(isChecked)
                    // Recreating the activity applies the new theme. When the view is rebuilt,
                    // this observer sets the switch from the kept value with the listener
                    // detached, so recreate() is not triggered again.
                    requireActivity().recreate()
                }
        }
        settingsViewModel.picturesEnabled.observe(viewLifecycleOwner) { isEnabled ->
            requireView().findViewById<SwitchMaterial>(R.id.menu_switch_pictures)
                .setOnCheckedChangeListener(null)
            requireView().findViewById<SwitchMaterial>(R.id.menu_switch_pictures).apply {
                isChecked = isEnabled
            }
            if (isEnabled) {
                requireView().findViewById<TextView>(R.id.menu_desc_pictures)
                    .setText(getString(R.string.pictures_on))
            }
            else {
                requireView().findViewById<TextView>(R.id.menu_desc_pictures)
                    .setText(getString(R.string.pictures_off))
            }

            requireView().findViewById<SwitchMaterial>(R.id.menu_switch_pictures)
                .setOnCheckedChangeListener { _, isChecked ->
                    settingsViewModel.picturesEnabledSwitch(isChecked)
                }
        }
        settingsViewModel.notificationEnabled.observe(viewLifecycleOwner) {isEnabled ->
            // The listener is detached around the update and attached after it, as for the
            // switches above, so the stored value is not saved back as a user's toggle.
            requireView().findViewById<SwitchMaterial>(R.id.menu_switch_notification).apply {
                setOnCheckedChangeListener(null)
                isChecked = isEnabled
                setOnCheckedChangeListener { _, isChecked ->
                    settingsViewModel.notificationEnabledSwitch(isChecked)
                }
            }
            // When notifications are off, the times row, the count caption and the count controls
            // are set to GONE, so they take no space. They become VISIBLE again when notifications
            // are enabled.
            if (isEnabled) {
                requireView().findViewById<TextView>(R.id.menu_desc_notification)
                    .text =
                    resources.getString(R.string.menu_notification_desc_on)
                requireView().findViewById<LinearLayout>(R.id.menu_time_notifications).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.menu_countcaption_notification)
                    .visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.menu_control_notifications).visibility =
                    View.VISIBLE
            }
            else {
                requireView().findViewById<TextView>(R.id.menu_desc_notification)
                    .text =
                    resources.getString(R.string.menu_notification_desc_off)
                requireView().findViewById<LinearLayout>(R.id.menu_time_notifications).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.menu_countcaption_notification)
                    .visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.menu_control_notifications).visibility =
                    View.GONE
            }
        }
        settingsViewModel.defaultFilterPeriod.observe(viewLifecycleOwner) { defaultFilterPeriod ->
            val id = when (defaultFilterPeriod) {
                DefaultFilterPeriod.ALL_MOMENTS -> R.id.radio_button_1
                DefaultFilterPeriod.LAST_MONTH -> R.id.radio_button_2
                DefaultFilterPeriod.LAST_WEEK -> R.id.radio_button_3
                else -> { -1 }
            }
            // RadioGroup.check() fires the change listener, so the listener is detached around it,
            // as for the switches above, and the value is not fed back to the view model.
            requireView().findViewById<RadioGroup>(R.id.menu_group_filter).setOnCheckedChangeListener(null)
            // Comparing first avoids a redundant check() when the group already shows the stored
            // value, for example after the user's own click has come back through the view model.
            if (id != requireView().findViewById<RadioGroup>(R.id.menu_group_filter).checkedRadioButtonId)
                requireView().findViewById<RadioGroup>(R.id.menu_group_filter).check(id)
            requireView().findViewById<RadioGroup>(R.id.menu_group_filter)
                .setOnCheckedChangeListener { group, checkedId ->
                    settingsViewModel.set_filter_period(checkedId)
                }
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.menu_img_notifications_left)
            .setOnClickListener {
                settingsViewModel.notificationCountDown()
            }
        requireView().findViewById<ImageView>(R.id.menu_img_notifications_right)
            .setOnClickListener {
                settingsViewModel.notificationCountUp()
            }
        requireView().findViewById<ConstraintLayout>(R.id.menu_notification)
            .setOnClickListener {
                // Tapping the row can only turn notifications on. When they are already on, the
                // tap does nothing, and turning them off is left to the switch itself.
                if (!requireView().findViewById<SwitchMaterial>(R.id.menu_switch_notification).isChecked) {
                    // Detached, so only the call below applies the setting; the observer attaches
                    // the listener again.
                    requireView().findViewById<SwitchMaterial>(R.id.menu_switch_notification).apply {
                        setOnCheckedChangeListener(null)
                        isChecked = true
                    }
                    // The value read back here is the true that was just set, so this call always
                    // enables notifications.
                    settingsViewModel.notificationEnabledSwitch(
                        requireView().findViewById<SwitchMaterial>(R.id.menu_switch_notification).isChecked
                    )
                }
            }

        requireView().findViewById<TextView>(R.id.menu_time1).setOnClickListener {
            // The value may be null before the view model has one, and the picker then starts at
            // 00:00.
            val hm : TimeHM? = settingsViewModel.time1.value
            val tpd = TimePickerDialog(
                requireContext(),
                { _: TimePicker, hourOfDay: Int, minute: Int ->
                    settingsViewModel.setTime1(hourOfDay, minute)
                },
                hm?.hh ?: 0, hm?.mm ?: 0,true
            )
            tpd.show()
        }

        requireView().findViewById<TextView>(R.id.menu_time2).setOnClickListener {
            val hm : TimeHM? = settingsViewModel.time2.value
            val tpd = TimePickerDialog(
                requireContext(),
                { _: TimePicker, hourOfDay: Int, minute: Int ->
                    settingsViewModel.setTime2(hourOfDay, minute)
                },
                hm?.hh ?: 0, hm?.mm ?: 0,true
            )
            tpd.show()
        }
    }

    override fun onStop() {
        // requireView() is still valid in onStop because the fragment's view is destroyed only
        // after this point. isTurned is true only when wasEnabled is set. If only wasDisabled is
        // set, false is logged.
        if (notificationLogData.wasEnabled || notificationLogData.wasDisabled) {
            val isTurned: Boolean = notificationLogData.wasEnabled
            // If the count has no value yet, 0 is logged.
            val notificationCount: Int = settingsViewModel.notificationCount.value ?: 0
            val time1: String =
                requireView().findViewById<TextView>(R.id.menu_time1).text.toString()
            val time2: String =
                requireView().findViewById<TextView>(R.id.menu_time2).text.toString()
            // The times are taken from the displayed labels and joined as "time1 - time2", so
            // labels "A" and "B" give "A - B".
            Analytics.logNotificationChange(
                isTurned,
                notificationCount,
                "$time1 - $time2"
            )
            // Clearing after logging keeps the same change from being logged again at the next
            // stop.
            notificationLogData.clear()
        }

        super.onStop()
    }

    override fun onStart() {
        super.onStart()

        // Clearing at every start means only changes made between this start and the next stop are
        // logged.
        notificationLogData.clear()
    }
}
