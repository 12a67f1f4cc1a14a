/*
 * Picks a fixed layout of annotation creation toolbar entries, mixing single items and groups,
 * from how many slots the toolbar has. The constructor fills five ordered lists once from the rule
 * set, and getGroupPreset only maps a slot count to one of them. As slots grow, combined groups
 * are split apart: measurements leave drawing, writing leaves multimedia, the eraser stands alone,
 * and finally undo and redo become separate items.
 */
package com.pspdfkit.internal.ui.toolbar.grouping.presets

import android.content.Context
import androidx.annotation.IntRange
import com.pspdfkit.R
import com.pspdfkit.internal.ui.toolbar.grouping.AdaptiveGroupingRule
import com.pspdfkit.ui.toolbar.grouping.presets.AnnotationCreationToolbarItemGroups
import com.pspdfkit.ui.toolbar.grouping.presets.MenuItem
import com.pspdfkit.ui.toolbar.grouping.presets.PresetMenuItemGroupingRule
import java.util.ArrayList
import java.util.EnumSet

class AnnotationCreationToolbarAdaptiveGroupingRule(
    context: Context,
    groupingRules: EnumSet<AdaptiveGroupingRule>
) : PresetMenuItemGroupingRule(context) {

    /**
     * Each list's size matches the slot count it serves, and each ends with the picker followed by
     * the undo/redo entries.
     */
    private val fourItemsGrouping = ArrayList<MenuItem>(4)
    private val fiveItemsGrouping = ArrayList<MenuItem>(5)
    private val sixItemsGrouping = ArrayList<MenuItem>(6)
    private val eightItemsGrouping = ArrayList<MenuItem>(8)
    private val nineItemsGrouping = ArrayList<MenuItem>(9)

    init {
        // An empty set is rejected at construction, before any list is filled.
        if (groupingRules.isEmpty()) {
            throw IllegalArgumentException("Grouping rules may not be empty.")
        }

        val groupMeasurements = groupingRules.contains(AdaptiveGroupingRule.MEASUREMENT_TOOLS)
        // Without MEASUREMENT_TOOLS no list gets entries, so getGroupPreset then returns an empty
        // list for every count.
        if (groupMeasurements) {

            fourItemsGrouping.add(AnnotationCreationToolbarItemGroups.MARKUP_GROUP_EXTRA)
            fourItemsGrouping.add(AnnotationCreationToolbarItemGroups.DRAWING_GROUP_PLUS_MEASUREMENTS)
            fourItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker))
            fourItemsGrouping.add(AnnotationCreationToolbarItemGroups.UNDO_REDO_GROUP)


            // The only change from four slots is that measurements get their own group apart from
            // drawing.
            fiveItemsGrouping.add(AnnotationCreationToolbarItemGroups.MARKUP_GROUP_EXTRA)
            fiveItemsGrouping.add(AnnotationCreationToolbarItemGroups.DRAWING_GROUP)
            fiveItemsGrouping.add(AnnotationCreationToolbarItemGroups.MEASUREMENTS_GROUP)
            fiveItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker))
            fiveItemsGrouping.add(AnnotationCreationToolbarItemGroups.UNDO_REDO_GROUP)


            // Markup switches to the regular group, and writing and multimedia share one group.
            sixItemsGrouping.add(AnnotationCreationToolbarItemGroups.MARKUP_GROUP)
            sixItemsGrouping.add(AnnotationCreationToolbarItemGroups.WRITING_AND_MULTIMEDIA_GROUP)
            sixItemsGrouping.add(AnnotationCreationToolbarItemGroups.DRAWING_GROUP)
            sixItemsGrouping.add(AnnotationCreationToolbarItemGroups.MEASUREMENTS_GROUP)
            sixItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker))
            sixItemsGrouping.add(AnnotationCreationToolbarItemGroups.UNDO_REDO_GROUP)


            // Writing and multimedia split, and the eraser leaves the drawing group to stand alone
            // just before the picker.
            eightItemsGrouping.add(AnnotationCreationToolbarItemGroups.MARKUP_GROUP)
            eightItemsGrouping.add(AnnotationCreationToolbarItemGroups.WRITING_GROUP)
            eightItemsGrouping.add(AnnotationCreationToolbarItemGroups.DRAWING_GROUP_NO_ERASER)
            eightItemsGrouping.add(AnnotationCreationToolbarItemGroups.MEASUREMENTS_GROUP)
            eightItemsGrouping.add(AnnotationCreationToolbarItemGroups.MULTIMEDIA_GROUP)
            eightItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_eraser))
            eightItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker))
            eightItemsGrouping.add(AnnotationCreationToolbarItemGroups.UNDO_REDO_GROUP)


            // This is the same as eight slots, except that undo and redo are two items instead of
            // one group, giving exactly nine entries.
            nineItemsGrouping.add(AnnotationCreationToolbarItemGroups.MARKUP_GROUP)
            nineItemsGrouping.add(AnnotationCreationToolbarItemGroups.WRITING_GROUP)
            nineItemsGrouping.add(AnnotationCreationToolbarItemGroups.DRAWING_GROUP_NO_ERASER)
            nineItemsGrouping.add(AnnotationCreationToolbarItemGroups.MEASUREMENTS_GROUP)
            nineItemsGrouping.add(AnnotationCreationToolbarItemGroups.MULTIMEDIA_GROUP)
            nineItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_eraser))
            nineItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker))
            nineItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_undo))
            nineItemsGrouping.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_redo))
        }
    }

    /**
     * Returns the prebuilt list itself, the same instance on every call. Seven slots reuse the
     * six-entry list. Any count from 9 up, and also counts below 4, reach the nine-entry list,
     * because both remaining branches return it, so maxVisibleItems never changes the result. For
     * example, 12 slots with maxVisibleItems 10 skips the range branch and hits else, which still
     * gives nineItemsGrouping.
     */
    override fun getGroupPreset(@IntRange(from = 4) numberOfAvailableItems: Int, maxVisibleItems: Int): List<MenuItem> {
        return when (numberOfAvailableItems) {
            4 -> fourItemsGrouping
            5 -> fiveItemsGrouping
            in 6..7 -> sixItemsGrouping
            8 -> eightItemsGrouping
            in 9 until maxVisibleItems -> nineItemsGrouping
            else -> nineItemsGrouping
        }
    }

    /**
     * Reports that items inside the generated groups can be selected.
     */
    override fun areGeneratedGroupItemsSelectable() = true
}
