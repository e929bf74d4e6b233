/*
 * Builds a help page by appending inflated views, one block per call, to a single root ViewGroup.
 * Each add method returns the builder, so a chain of calls lays the page out top to bottom in call
 * order. Text mostly comes from string resources; a few methods take literal strings instead. Link
 * blocks get click listeners that navigate with the held NavController through navigateSafe,
 * usually to another help page by id and optional tag. Several methods first insert a spacer block
 * through addSpace.
 */
package com.daldario.stressdiary.ui.help

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import com.daldario.stressdiary.MainActivity
import com.daldario.stressdiary.R
import com.daldario.stressdiary.navigateSafe
import com.daldario.stressdiary.ui.test.TestResultFragmentDirections

class HelpLayoutBuilder(private val ctx: Context, private val root: ViewGroup, private val inflater: LayoutInflater, private val navController: NavController) {
    fun addText(textId: Int, noMargin: Boolean = false): HelpLayoutBuilder {
        // The spacer goes before the text, so passing noMargin = true puts the text directly under
        // the previous block.
        if (!noMargin) addSpace()
        // Inflating with attachToRoot false uses root only to build layout params. The explicit
        // addView below attaches the view, so blocks appear in call order.
        val text = inflater.inflate(R.layout.help_block_text, root, false) as TextView
        text.text = ctx.getString(textId)
        root.addView(text)
        return this
    }

    /**
     * Pairs a resource label with a caller-supplied string shown exactly as given. Unlike addText,
     * no spacer is added first.
     */
    fun addTextWithValue(textId: Int, value: String): HelpLayoutBuilder {
        val block = inflater.inflate(R.layout.help_block_valuetext, root, false) as LinearLayout
        val text = block.findViewById<TextView>(R.id.help_block_valuetext_text)
        text.text = ctx.getString(textId)
        val valueText = block.findViewById<TextView>(R.id.help_block_valuetext_value)
        valueText.text = value
        root.addView(block)
        return this
    }

    fun addListItem(textId: Int): HelpLayoutBuilder {
        addSpace()
        val item = inflater.inflate(R.layout.help_block_list_item, root, false) as LinearLayout
        val textView = item.findViewById<TextView>(R.id.help_block_list_item_text)
        textView.text = ctx.getString(textId)
        root.addView(item)
        return this
    }

    fun addHeader(textId: Int, headerType: Int = 2, tag: String = ""): HelpLayoutBuilder {
        // headerType selects one of five header layouts. Any other value, such as 0 or 6, falls
        // back to level 1, not to the default level 2.
        val header: TextView = when(headerType) {
            1 -> inflater.inflate(R.layout.help_block_header_1, root, false) as TextView
            2 -> inflater.inflate(R.layout.help_block_header_2, root, false) as TextView
            3 -> inflater.inflate(R.layout.help_block_header_3, root, false) as TextView
            4 -> inflater.inflate(R.layout.help_block_header_4, root, false) as TextView
            5 -> inflater.inflate(R.layout.help_block_header_5, root, false) as TextView
            else -> inflater.inflate(R.layout.help_block_header_1, root, false) as TextView
        }
        header.text = ctx.getString(textId)
        // The view's tag is set only when tag is non-empty.
        if (tag != "") header.tag = tag
        root.addView(header)
        return this
    }
    /**
     * Uses the same level-to-layout mapping as addHeader, but takes literal text and never sets a
     * tag.
     */
    fun addHeaderByText(text: String, headerType: Int = 2): HelpLayoutBuilder {
        val header: TextView = when(headerType) {
            1 -> inflater.inflate(R.layout.help_block_header_1, root, false) as TextView
            2 -> inflater.inflate(R.layout.help_block_header_2, root, false) as TextView
            3 -> inflater.inflate(R.layout.help_block_header_3, root, false) as TextView
            4 -> inflater.inflate(R.layout.help_block_header_4, root, false) as TextView
            5 -> inflater.inflate(R.layout.help_block_header_5, root, false) as TextView
            else -> inflater.inflate(R.layout.help_block_header_1, root, false) as TextView
        }
        header.text = text
        root.addView(header)
        return this
    }
    fun addHint(textId: Int): HelpLayoutBuilder {
        val hint = inflater.inflate(R.layout.help_block_hint, root, false) as LinearLayout
        val hintText = hint.findViewById<TextView>(R.id.help_block_hint_text)
        hintText.text = ctx.getString(textId)
        root.addView(hint)
        return this
    }
    fun addImage(picId: Int, width: Int, height: Int): HelpLayoutBuilder {
        val image = inflater.inflate(R.layout.help_block_image, root, false) as ImageView
        image.setImageResource(picId)
        // Height is taken in dp and converted to pixels, changing the layout params produced by
        // inflation before the view is attached.
        image.layoutParams.height = MainActivity.dpToPx(ctx, height.toFloat())
        root.addView(image)
        return this
    }
    fun addAction(picId: Int, textId: Int, times: String, isBad: Boolean, isVisible: Boolean): HelpLayoutBuilder {
        val actBlock = inflater.inflate(R.layout.help_block_action, root, false) as LinearLayout
        actBlock.findViewById<ImageView>(R.id.help_block_action_pic).setImageResource(picId)
        // isBad tints the icon with the secondary color; otherwise it uses the primary color.
        if (isBad) {
            actBlock.findViewById<ImageView>(R.id.help_block_action_pic).imageTintList = ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.colorSecondary))
        } else {
            actBlock.findViewById<ImageView>(R.id.help_block_action_pic).imageTintList = ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.colorPrimary))
        }
        val text = actBlock.findViewById<TextView>(R.id.help_block_action_text)
        text.text = ctx.getString(textId)
        // When isVisible is true, the count is shown with the unit string, and an empty times
        // string shows as "0". Otherwise the count view is removed from layout and the unit view
        // shows the no-data string instead.
        if (isVisible) {
            actBlock.findViewById<TextView>(R.id.help_block_action_value).visibility = View.VISIBLE
            actBlock.findViewById<TextView>(R.id.help_block_action_unit).text = ctx.getString(R.string.stress_result_action_unit)
            actBlock.findViewById<TextView>(R.id.help_block_action_value).text = if (times != "") times else "0"
        } else {
            actBlock.findViewById<TextView>(R.id.help_block_action_unit).text = ctx.getString(R.string.stress_result_action_nodata)
            actBlock.findViewById<TextView>(R.id.help_block_action_value).visibility = View.GONE
        }
        root.addView(actBlock)
        return this
    }
    fun addLink(textId: Int, destId: String, tag: String? = null, fromStressResult: Boolean = false): HelpLayoutBuilder {
        val link = inflater.inflate(R.layout.help_block_link, root, false) as TextView
        link.text = ctx.getString(textId)
        link.setOnClickListener {
            // The action depends on which screen hosts the builder. With fromStressResult, the
            // test-result-to-help action is used with destId and tag. Otherwise the help screen's
            // own actions are used.
            if (fromStressResult) {
                navController.navigateSafe(TestResultFragmentDirections.actionNavigationTestresultToNavigationHelp(destId, tag))
            } else {
                // The id "_gift" opens the gift screen. Any other id reopens the help destination
                // with destId and tag.
                if (destId == "_gift") {
                    navController.navigateSafe(HelpFragmentDirections.actionNavigationHelpToNavigationGift())
                } else {
                    navController.navigateSafe(HelpFragmentDirections.actionNavigationHelpSelf(destId, tag))
                }
            }
        }
        root.addView(link)
        return this
    }
    /**
     * Each string in the array becomes a plain list item, or a clickable item when destIds maps
     * its zero-based index to a non-empty key. For example, mapOf(2 to "sleep") links only the
     * third item.
     */
    fun addList(arrayId: Int, destIds: Map<Int, String>? = null, influence: Boolean = false, bad: Boolean = false): HelpLayoutBuilder {
        // With influence set, a level-4 header (the bad variant when bad is true) replaces the
        // leading spacer.
        if (influence) addHeader( if (bad) R.string.influence_bad else R.string.influence, 4)
        else addSpace()
        ctx.resources.getStringArray(arrayId).toList().forEachIndexed { i, value ->
            val key = destIds?.get(i)?:""
            // A null map, a missing index and an empty value all give "", which produces an
            // unlinked item.
            if (key != "") {
                val link = inflater.inflate(R.layout.help_block_list_item_linked, root, false) as LinearLayout
                link.findViewById<TextView>(R.id.help_block_list_item_text_linked).text = value
                // a key of the form "destId|tag" also passes a tag
                if (key.contains('|')) {
                    link.setOnClickListener {
                        // For example, "sleep|tips" navigates with destId "sleep" and tag "tips".
                        // Only the first '|' splits, so "a|b|c" gives destId "a" and tag "b|c".
                        navController.navigateSafe(HelpFragmentDirections.actionNavigationHelpSelf(key.substringBefore('|'), key.substringAfter('|')))
                    }
                } else link.setOnClickListener {  navController.navigateSafe(HelpFragmentDirections.actionNavigationHelpSelf(key, null)) }
                root.addView(link)
            } else {
                val item = inflater.inflate(R.layout.help_block_list_item, root, false) as LinearLayout
                item.findViewById<TextView>(R.id.help_block_list_item_text).text = value
                root.addView(item)
            }
        }
        return this
    }
    fun addSpace(): HelpLayoutBuilder {
        // Adds an empty spacer block and nothing else; other methods call it to separate blocks.
        val space = inflater.inflate(R.layout.help_block_space, root, false) as LinearLayout
        root.addView(space)
        return this
    }
    /**
     * Adds a lead-in line, with a habit-specific wording when isHabit is true, followed by a link
     * to the help page destId.
     */
    fun addNext(destId: String, isHabit: Boolean = false): HelpLayoutBuilder {
        addSpace()
        val text = inflater.inflate(R.layout.help_block_text, root, false) as TextView
        text.text = ctx.getString( if (isHabit) R.string.next_habit else R.string.next)
        root.addView(text)
        val link = inflater.inflate(R.layout.help_block_link, root, false) as TextView
        // The link title is the string resource named "h_" + destId, found by name at runtime.
        // destId must match such a resource, because getIdentifier returns 0 when none exists and
        // getString(0) then throws.
        link.text = ctx.getString(ctx.resources.getIdentifier("h_$destId", "string", ctx.packageName))
        link.setOnClickListener { navController.navigateSafe(HelpFragmentDirections.actionNavigationHelpSelf(destId, null)) }
        root.addView(link)
        return this
    }
}
