/*
 * Shows one help article chosen by a string id from the fragment arguments, with an optional tag
 * naming a section to scroll to. onCreate reads both arguments first, and onCreateView then uses
 * them: it inflates the layout, sets the action bar title from a string resource named after the
 * id, and feeds a fixed chain of headers, texts, images, lists, links and next entries for that id
 * into a HelpLayoutBuilder bound to the help container. Pages refer to each other by the same id
 * strings that key the when block, so those strings tie the articles together. A back button opens
 * the contents screen, and a posted scroll moves to the tagged section once layout has run.
 */
package com.daldario.stressdiary.ui.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.daldario.stressdiary.R
import com.daldario.stressdiary.navigateSafe

/**
 * Bundle key for the page id. onCreate reads the same text as a literal rather than through this
 * constant, so renaming the key means changing both places and the code that fills the arguments.
 */
private const val ARG_HELP_ID = "help_id"
/**
 * Bundle key for the section tag. Like the id key, onCreate repeats its text as a literal, so the
 * two have to stay equal.
 */
private const val ARG_HELP_TAG = "help_tag"

/**
 * Fragment whose only state is the two argument fields, which are set in onCreate and read in
 * onCreateView. The page content itself is not stored anywhere; it is rebuilt from the id every
 * time a view is created.
 */
class HelpFragment : Fragment() {

    /**
     * Page id. It selects the branch of the when block and also forms the title resource name. It
     * stays null when there is no arguments bundle or the bundle lacks the key.
     */
    private var helpId: String? = null
    /**
     * Tag of the view to scroll to after layout. A null or empty value leaves the page at the top.
     */
    private var helpTag: String? = null

    /**
     * Runs before onCreateView, so both fields are set by the time the page is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments bundle both fields stay null. getString also yields null for a key
        // that is absent from the bundle.
        arguments?.let {
            helpId = it.getString("help_id")
            helpTag = it.getString("help_tag")
        }
    }

    /**
     * Builds the whole page on every view creation, including a return from the back stack,
     * because none of the previous view's content is kept in fields.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; passing true here would add it twice.
        val view = inflater.inflate(R.layout.fragment_help, container, false)
        // requireContext throws when the fragment is not attached. During onCreateView it is
        // attached, so the call succeeds here.
        val context = requireContext()
        // The builder gets the help container from the inflated view and the nav controller. Each
        // add call returns the builder, which lets every page below be written as one chain.
        // Target strings in addLink, addNext and the list maps reuse the branch ids of the when.
        // For example, the physical page's addNext("practic") names the practic branch, and its
        // list map pairs item index 0 with "strategy". Values such as "_gift" and
        // "strategy|replace" are passed to the builder as written. An id that matches no branch
        // adds nothing to the container.
        val builder = HelpLayoutBuilder(context, view.findViewById(R.id.help_container), inflater, findNavController())

        //Изменяем заголовок окна
        val appCompatActivity = requireActivity() as AppCompatActivity
        // The title string is looked up by name. For helpId "sleep", getIdentifier searches this
        // package for the string resource h_sleep. getIdentifier returns 0 when no such resource
        // exists, and that includes a null id, which builds the name "h_null". getString(0) then
        // throws Resources.NotFoundException, so every id handled below needs a matching h_<id>
        // string. The cast above assumes the host is an AppCompatActivity. When that activity has
        // no support action bar, the safe call skips the title.
        appCompatActivity.supportActionBar?.title = requireContext().getString(
            requireContext().resources.getIdentifier(
                "h_$helpId",
                "string",
                requireContext().packageName
            )
        )

        //Добавляем элементы в layout в зависимости от типа страницы
        when (helpId) {
            "eustress" -> builder
                .addHeader(R.string.h_eustress_header_01)
                .addText(R.string.h_eustress_text_01)
                .addImage(R.drawable.h_eustress_01, 288, 192)
                .addText(R.string.h_eustress_text_02)
                .addSpace()
                .addHeader(R.string.h_eustress_header_02, 1)
                .addHeader(R.string.h_eustress_header_03)
                .addText(R.string.h_eustress_text_03)
                .addText(R.string.h_eustress_text_04)
                .addText(R.string.h_eustress_text_05)
                .addText(R.string.h_eustress_text_06)
                .addText(R.string.h_eustress_text_07)
                .addText(R.string.h_eustress_text_08)
                .addSpace()
                .addHeader(R.string.h_eustress_header_04)
                .addText(R.string.h_eustress_text_09)
                .addText(R.string.h_eustress_text_10)
                .addText(R.string.h_eustress_text_11)
                .addText(R.string.h_eustress_text_12)
                .addNext("symptom")
            "physical" -> builder
                .addImage(R.drawable.h_physical_01, 72, 72)
                .addList(R.array.h_physical_array_01, mapOf(0 to "strategy", 1 to "strategy|replace"), true)
                .addText(R.string.h_physical_text_01)
                .addList(R.array.h_physical_array_02)
                .addText(R.string.h_physical_text_02)
                .addLink(R.string.h_physical_header_01, "eustress")
                .addText(R.string.h_physical_text_03)
                .addText(R.string.h_physical_text_04)
                .addLink(R.string.h_physical_header_02, "increase")
                .addNext("practic", true)
            "alcohol" -> builder
                .addImage(R.drawable.h_alcohol_01, 72, 72)
                .addList(R.array.h_alcohol_array_01, mapOf(0 to "strategy", 1 to "strategy|replace"), true, true)
                .addText(R.string.h_alcohol_text_01)
                .addHeader(R.string.h_alcohol_header_01)
                .addListItem(R.string.h_alcohol_header_02)
                .addText(R.string.h_alcohol_text_02, true)
                .addListItem(R.string.h_alcohol_header_03)
                .addText(R.string.h_alcohol_text_03, true)
                .addListItem(R.string.h_alcohol_header_04)
                .addText(R.string.h_alcohol_text_04, true)
                .addListItem(R.string.h_alcohol_header_05)
                .addText(R.string.h_alcohol_text_05, true)
                .addListItem(R.string.h_alcohol_header_06)
                .addText(R.string.h_alcohol_text_06, true)
                .addListItem(R.string.h_alcohol_header_07)
                .addText(R.string.h_alcohol_text_07, true)
                .addLink(R.string.h_alcohol_header_08, "sleep")
                .addSpace()
                .addHeader(R.string.h_alcohol_header_09)
                .addText(R.string.h_alcohol_text_08)
                .addHint(R.string.h_alcohol_text_09)
                .addNext("sleep", true)
            "symptom" -> builder
                .addHeader(R.string.h_symptom_header_01, 1)
                .addHeader(R.string.h_symptom_header_02)
                .addText(R.string.h_symptom_text_01)
                .addList(R.array.h_symptom_array_01)
                .addSpace()
                .addHeader(R.string.h_symptom_header_03)
                .addText(R.string.h_symptom_text_02)
                .addList(R.array.h_symptom_array_02)
                .addSpace()
                .addHeader(R.string.h_symptom_header_04)
                .addText(R.string.h_symptom_text_03)
                .addList(R.array.h_symptom_array_03)
                .addText(R.string.h_symptom_text_04)
                .addText(R.string.h_symptom_text_05)
                .addNext("cause")
            "gadget" -> builder
                .addImage(R.drawable.h_gadget_01, 72, 72)
                .addList(R.array.h_gadget_array_01, mapOf(0 to "strategy", 1 to "strategy|replace"), true, true)
                .addHeader(R.string.h_gadget_header_01)
                .addText(R.string.h_gadget_text_01)
                .addText(R.string.h_gadget_text_02)
                .addList(R.array.h_gadget_array_02)
                .addText(R.string.h_gadget_text_03)
                .addSpace()
                .addHeader(R.string.h_gadget_header_02)
                .addText(R.string.h_gadget_text_04)
                .addText(R.string.h_gadget_text_05)
                .addText(R.string.h_gadget_text_06)
                .addText(R.string.h_gadget_text_07)
                .addSpace()
                .addHeader(R.string.h_gadget_header_03)
                .addText(R.string.h_gadget_text_08)
                .addListItem(R.string.h_gadget_header_04)
                .addText(R.string.h_gadget_text_09, true)
                .addListItem(R.string.h_gadget_header_05)
                .addText(R.string.h_gadget_text_10, true)
                .addListItem(R.string.h_gadget_header_06)
                .addText(R.string.h_gadget_text_11, true)
                .addNext("alcohol", true)
            "evaluation" -> builder
                .addHeader(R.string.h_evaluation_header_01)
                .addText(R.string.h_evaluation_text_01)
                .addText(R.string.h_evaluation_text_02)
                .addSpace()
                .addHeader(R.string.h_evaluation_header_02)
                .addText(R.string.h_evaluation_text_03)
                .addTextWithValue(R.string.h_evaluation_text_04, "0%")
                .addTextWithValue(R.string.h_evaluation_text_05, "10%")
                .addTextWithValue(R.string.h_evaluation_text_06, "50%")
                .addLink(R.string.h_evaluation_header_03,"eustress")
                .addTextWithValue(R.string.h_evaluation_text_07, "100%")
                .addText(R.string.h_evaluation_text_08)
                .addNext("strategy")
            "increase" -> builder
                .addText(R.string.h_increase_text_01)
                .addHeader(R.string.h_increase_header_01)
                .addList(R.array.h_increase_array_01,
                    mapOf(0 to "physical", 6 to "gadget", 9 to "practic"))
                .addText(R.string.h_increase_text_02)
                .addText(R.string.h_increase_text_03)
                .addLink(R.string.h_increase_header_02, "lowstress")
            "lowstress" -> builder
                .addText(R.string.h_lowstress_text_01)
                .addHeader(R.string.h_lowstress_header_01)
                .addImage(R.drawable.h_lowstress_01, 288, 192)
                .addText(R.string.h_lowstress_text_02)
                .addText(R.string.h_lowstress_text_03)
                .addText(R.string.h_lowstress_text_04)
                .addLink(R.string.h_lowstress_header_02, "eustress")
                .addText(R.string.h_lowstress_text_05)
                .addSpace()
                .addHeader(R.string.h_lowstress_header_03)
                .addText(R.string.h_lowstress_text_06)
                .addLink(R.string.h_lowstress_header_04, "habitlow")
                .addText(R.string.h_lowstress_text_07)
                .addNext("increase")
            "habithigh" -> builder
                .addText(R.string.h_habithigh_text_01)
                .addText(R.string.h_habithigh_text_02)
                .addHeader(R.string.h_habithigh_header_01)
                .addList(R.array.h_habithigh_array_01, mapOf(0 to "gadget", 1 to "alcohol", 2 to "sleep"))
                .addText(R.string.h_habithigh_text_03)
                .addText(R.string.h_habithigh_text_04)
                .addLink(R.string.h_habithigh_header_02,"increase")
                .addNext("gadget")
            "habitlow" -> builder
                .addText(R.string.h_habitlow_text_01)
                .addHeader(R.string.h_habitlow_header_01)
                .addList(R.array.h_habitlow_array_01,
                    mapOf(0 to "physical", 1 to "practic", 2 to "diary", 3 to "gift",
                        4 to "time", 5 to "eco", 6 to "hobby"))
                .addText(R.string.h_habitlow_text_02)
                .addLink(R.string.h_habitlow_header_02,"strategy")
                .addText(R.string.h_habitlow_text_03)
                .addList(R.array.h_habitlow_array_02)
                .addText(R.string.h_habitlow_text_04)
                .addNext("physical")
            "cause" -> builder
                .addHeader(R.string.h_cause_header_01, 1)
                .addHeader(R.string.h_cause_header_02)
                .addText(R.string.h_cause_text_01)
                .addSpace()
                .addHeader(R.string.h_cause_header_03)
                .addText(R.string.h_cause_text_02)
                .addText(R.string.h_cause_text_03)
                .addText(R.string.h_cause_text_04)
                .addSpace()
                .addHeader(R.string.h_cause_header_04)
                .addText(R.string.h_cause_text_05)
                .addList(R.array.h_cause_array_01)
                .addText(R.string.h_cause_text_06)
                .addText(R.string.h_cause_text_07)
                .addSpace()
                .addHeader(R.string.h_cause_header_05, 1)
                .addText(R.string.h_cause_text_08)
                .addText(R.string.h_cause_text_09)
                .addNext("evaluation")
            "practic" -> builder
                .addImage(R.drawable.h_practic_01, 72, 72)
                .addList(R.array.h_practic_array_01, mapOf(0 to "strategy", 1 to "strategy|replace"), true)
                .addText(R.string.h_practic_text_01)
                .addText(R.string.h_practic_text_02)
                .addText(R.string.h_practic_text_03)
                .addText(R.string.h_practic_text_04)
                .addHeader(R.string.h_practic_header_01)
                .addText(R.string.h_practic_text_05)
                .addImage(R.drawable.h_practic_02, 288, 192)
                .addText(R.string.h_practic_text_06)
                .addSpace()
                .addHeader(R.string.h_practic_header_02)
                .addText(R.string.h_practic_text_07)
                .addSpace()
                .addHeader(R.string.h_practic_header_03,3)
                .addHeader(R.string.h_practic_header_04,3)
                .addText(R.string.h_practic_text_08)
                .addSpace()
                .addHeader(R.string.h_practic_header_05)
                .addText(R.string.h_practic_text_09)
                .addText(R.string.h_practic_text_10)
                .addHint(R.string.h_practic_text_11)
                .addNext("diary", true)
            "diary" -> builder
                .addImage(R.drawable.h_diary_01, 72, 72)
                .addList(R.array.h_diary_array_01, mapOf(0 to "strategy", 1 to "strategy|replace"), true)
                .addText(R.string.h_diary_text_01)
                .addText(R.string.h_diary_text_02)
                .addText(R.string.h_diary_text_03)
                .addText(R.string.h_diary_text_04)
                .addLink(R.string.h_diary_header_01, "practic")
                .addSpace()
                .addHeader(R.string.h_diary_header_02)
                .addListItem(R.string.h_diary_header_03)
                .addText(R.string.h_diary_text_05, true)
                .addText(R.string.h_diary_text_06)
                .addListItem(R.string.h_diary_header_04)
                .addText(R.string.h_diary_text_07, true)
                .addText(R.string.h_diary_text_08)
                .addSpace()
                .addHeader(R.string.h_diary_header_05)
                .addListItem(R.string.h_diary_header_06)
                .addLink(R.string.h_diary_header_07, "evaluation")
                .addListItem(R.string.h_diary_header_08)
                .addText(R.string.h_diary_text_09, true)
                .addListItem(R.string.h_diary_header_09)
                .addText(R.string.h_diary_text_10, true)
                .addListItem(R.string.h_diary_header_10)
                .addText(R.string.h_diary_text_11, true)
                .addListItem(R.string.h_diary_header_11)
                .addText(R.string.h_diary_text_12, true)
                .addLink(R.string.h_diary_header_12, "cause")
                .addNext("gift", true)
            "gift" -> builder
                .addImage(R.drawable.h_gift_01, 72, 72)
                .addList(R.array.h_gift_array_01, mapOf(0 to "strategy", 1 to "strategy|replace"), true)
                .addText(R.string.h_gift_text_01)
                .addText(R.string.h_gift_text_02)
                .addLink(R.string.h_gift_header_04,"_gift")
                .addSpace()
                .addHeader(R.string.h_gift_header_01)
                .addText(R.string.h_gift_text_03)
                .addSpace()
                .addHeader(R.string.h_gift_header_02)
                .addText(R.string.h_gift_text_04)
                .addText(R.string.h_gift_text_05)
                .addSpace()
                .addHeader(R.string.h_gift_header_03)
                .addText(R.string.h_gift_text_06)
                .addText(R.string.h_gift_text_07)
                .addText(R.string.h_gift_text_08)
                .addNext("time", true)
            "time" -> builder
                .addImage(R.drawable.h_time_01, 72, 72)
                .addList(R.array.h_time_array_01, mapOf(0 to "strategy"), true)
                .addText(R.string.h_time_text_01)
                .addHeader(R.string.h_time_header_01)
                .addText(R.string.h_time_text_02)
                .addText(R.string.h_time_text_03)
                .addSpace()
                .addHeader(R.string.h_time_header_02)
                .addText(R.string.h_time_text_04)
                .addSpace()
                .addHeader(R.string.h_time_header_03)
                .addText(R.string.h_time_text_05)
                .addHint(R.string.h_time_text_06)
                .addNext("eco", true)
            "eco" -> builder
                .addImage(R.drawable.h_eco_01, 72, 72)
                .addList(R.array.h_eco_array_01, mapOf(0 to "strategy", 1 to "strategy|replace"), true)
                .addText(R.string.h_eco_text_01)
                .addText(R.string.h_eco_text_02)
                .addText(R.string.h_eco_text_03)
                .addLink(R.string.h_eco_header_01, "physical")
                .addText(R.string.h_eco_text_04)
                .addText(R.string.h_eco_text_05)
                .addLink(R.string.h_eco_header_02, "gadget")
                .addNext("hobby", true)
            "hobby" -> builder
                .addImage(R.drawable.h_hobby_01, 72, 72)
                .addList(R.array.h_hobby_array_01, mapOf(0 to "strategy|replace"), true)
                .addText(R.string.h_hobby_text_01)
                .addText(R.string.h_hobby_text_02)
                .addList(R.array.h_hobby_array_02)
                .addText(R.string.h_hobby_text_03, true)
                .addList(R.array.h_hobby_array_03, mapOf(1 to "physical"))
                .addText(R.string.h_hobby_text_04, true)
                .addList(R.array.h_hobby_array_04, mapOf(2 to "gadget"))
                .addText(R.string.h_hobby_text_05, true)
                .addText(R.string.h_hobby_text_06)
                .addText(R.string.h_hobby_text_07)
                .addHint(R.string.h_hobby_text_08)
                .addSpace()
                .addNext("habithigh")
            "sleep" -> builder
                .addImage(R.drawable.h_sleep_01, 72, 72)
                .addList(R.array.h_sleep_array_01, mapOf(0 to "strategy", 1 to "strategy|replace"), true, true)
                .addText(R.string.h_sleep_text_01)
                .addHeader(R.string.h_sleep_header_01)
                .addText(R.string.h_sleep_text_02)
                .addText(R.string.h_sleep_text_03)
                .addText(R.string.h_sleep_text_04)
                .addSpace()
                .addHeader(R.string.h_sleep_header_02)
                .addText(R.string.h_sleep_text_05)
                .addSpace()
                .addHeader(R.string.h_sleep_header_03)
                .addText(R.string.h_sleep_text_06)
                .addList(R.array.h_sleep_array_02)
                .addNext("lowstress")
            "strategy" -> builder
                .addText(R.string.h_strategy_text_01)
                .addHeader(R.string.h_strategy_header_01)
                .addImage(R.drawable.h_strategy_01, 72, 72)
                .addText(R.string.h_strategy_text_02)
                .addText(R.string.h_strategy_text_03)
                .addText(R.string.h_strategy_text_04)
                .addSpace()
                .addHeader(R.string.h_strategy_header_02, 2, "replace")
                .addImage(R.drawable.h_strategy_02, 72, 72)
                .addText(R.string.h_strategy_text_05)
                .addText(R.string.h_strategy_text_06)
                .addText(R.string.h_strategy_text_07)
                .addNext("habitlow")
        }

        //Устанавливаем метод переходя в оглавление
        view.findViewById<MaterialButton>(R.id.help_button_back).setOnClickListener {
            // Opens the contents destination through the project's navigateSafe extension. It uses
            // the directions class generated from the navigation graph, so renaming the action in
            // the graph changes this method name.
            findNavController().navigateSafe(HelpFragmentDirections.actionNavigationHelpToNavigationHelpContents())
        }

        //Скрол на нужное место
        if ((helpTag != null) && (helpTag != "")) {
            // findViewWithTag checks this view and all its descendants, comparing tags with
            // equals. The incoming tag string must therefore equal a tag already set on some view
            // in the inflated page. An unknown tag returns null, and the page simply opens at the
            // top.
            val section = view.findViewWithTag<View>(helpTag)
            // Missing sections are ignored rather than reported, so a mistyped tag fails silently.
            if (section != null) {
                // The scroll is posted to the scroll view's message queue so that it runs after
                // the first layout pass. Before layout, every view's top is still 0, so scrolling
                // immediately would leave the page at the start.
                view.findViewById<View>(R.id.help_scroll_view).post {
                    // section.top is measured from the section's own parent. The offset therefore
                    // matches the scroll position only when that parent starts at the top of the
                    // scroll content. The x argument stays 0, which keeps the content at its left
                    // edge.
                    view.findViewById<View>(R.id.help_scroll_view).scrollTo(0, section.top)
                }
            }
        }

        // The returned view becomes the fragment's view. The back button listener and the pending
        // scroll runnable both hold references into this same view tree.
        return view
    }
}
