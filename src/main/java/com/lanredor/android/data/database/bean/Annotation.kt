/*
 * Maps an annotation to a row of the annotations table and back. Kind and colour are stored as
 * their enums' lowercase strings through Converter. The passage's locator is spread over href,
 * type, both progressions, fragment, position, extra_locations and the three selection columns.
 * The LocatorEntity overrides expose one column each, and locator reads or writes them all at
 * once. Room builds rows through the primary constructor, and the app builds them from a Locator
 * through the secondary one.
 */
package com.lanredor.android.data.database.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import java.util.Date
import kotlinx.serialization.json.JsonObject
import org.readium.r2.shared.publication.Locator

/**
 * A highlight, underline or note on a passage of a publication. The passage's text is kept in the
 * selection columns: the highlighted text and what comes before and after it.
 */
@TypeConverters(LocatorEntityConverter::class, Annotation.Converter::class)
@Entity(
    tableName = "annotations",
    foreignKeys = [
        ForeignKey(entity = MPublication::class, parentColumns = ["id"], childColumns = ["publication_id"], onDelete = ForeignKey.CASCADE)
    ],
    indices = [Index("updated"), Index("publication_id"), Index("publication_id", "href")]
)
/**
 * Deleting a publication deletes its annotations (CASCADE). The index on publication_id with href
 * can also serve queries that filter on publication_id alone, since SQLite can use a leading
 * prefix of a composite index.
 */
data class Annotation(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Int = 0,
    @ColumnInfo(name = "created")
    var created: Date = Date(),
    @ColumnInfo(name = "updated")
    var updated: Date = Date(),
    @ColumnInfo(name = "kind")
    var kind: Kind,
    @ColumnInfo(name = "title", defaultValue = "NULL")
    private var title: String? = null,
    @ColumnInfo(name = "note", defaultValue = "NULL")
    var note: String? = null,
    @ColumnInfo(name = "color", defaultValue = "NULL")
    var color: Color? = null,
    @ColumnInfo(name = "publication_id")
    var publicationId: Int,
    @ColumnInfo(name = "href")
    private var href: String = "",
    @ColumnInfo(name = "type")
    private var type: String = "",
    @ColumnInfo(name = "total_progression", defaultValue = "0")
    private var totalProgression: Double = 0.0,
    @ColumnInfo(name = "progression", defaultValue = "0")
    private var progression: Double = 0.0,
    @ColumnInfo(name = "fragment", defaultValue = "NULL")
    private var fragment: String? = null,
    @ColumnInfo(name = "position", defaultValue = "NULL")
    private var position: Int? = null,
    @ColumnInfo(name = "extra_locations", defaultValue = "{}")
    private var extraLocations: JsonObject = JsonObject(emptyMap()),
    @ColumnInfo(name = "selection", defaultValue = "NULL")
    private var selection: String? = null,
    @ColumnInfo(name = "selection_before", defaultValue = "NULL")
    private var selection_before: String? = null,
    @ColumnInfo(name = "selection_after", defaultValue = "NULL")
    private var selection_after: String? = null,
) : LocatorEntity {

    // Marked @Ignore so Room uses only the primary constructor. This constructor leaves href and
    // type empty and the progressions at 0, then setLocator overwrites them once every property is
    // set.
    @Ignore
    constructor(
        kind: Kind,
        publicationId: Int,
        locator: Locator,
        color: Color? = null,
        note: String? = null,
        created: Date = Date(),
        updated: Date = Date(),
    ) : this(created = created, updated = updated, kind = kind, note = note, color = color, publicationId = publicationId) {
        setLocator(locator)
    }

    // value is what the kind column holds. Converter.toKind reads null or any unknown string as
    // HIGHLIGHT, so renaming a value turns older rows into highlights.
    enum class Kind(val value: String) {
        HIGHLIGHT("highlight"),
        UNDERLINE("underline"),
        NOTE("note")
    }

    /** The colour drawn, yellow when none was chosen. */
    val colorOrDefault: Color get() = color ?: Color.YELLOW

    /** The stored [value] is what the color filter of the annotation list compares; [intValue] is the ARGB drawn. */
    enum class Color(val value: String, val intValue: Int) {
        /**
         * The hex literals are Long in Kotlin because they exceed Int.MAX_VALUE. toInt() keeps
         * their 32 bits, giving the negative Int form of an Android colour.
         */
        YELLOW("yellow", 0xFFFFEB3B.toInt()),
        GREEN("green", 0xFF8BC34A.toInt()),
        RED("red", 0xFFF44336.toInt()),
        BLUE("blue", 0xFF2196F3.toInt())
    }

    enum class SortOrder {
        PROGRESSION,
        CREATION_DATE
    }

    class Converter {
        @TypeConverter
        fun fromKind(kind: Kind): String = kind.value

        @TypeConverter
        fun toKind(value: String?): Kind = Kind.values().firstOrNull { it.value == value } ?: Kind.HIGHLIGHT

        @TypeConverter
        fun fromColor(color: Color?): String? = color?.value

        /**
         * A null or unknown string gives no colour instead of failing, and colorOrDefault then
         * draws the annotation yellow.
         */
        @TypeConverter
        fun toColor(value: String?): Color? = Color.values().firstOrNull { it.value == value }
    }

    // This property has no backing field, so it is not a column. Reads and writes go whole to
    // toLocator and setLocator of LocatorEntity.
    var locator: Locator
        get() = toLocator()
        set(value) = setLocator(value)

    // Kotlin generates no accessors for the private column properties. These functions can
    // therefore carry the JVM names getHref, setHref and so on that LocatorEntity declares and
    // AnnotationDaoImpl calls when binding.
    override fun getHref(): String = href
    override fun setHref(href: String) { this.href = href }
    override fun getType(): String = type
    override fun setType(type: String) { this.type = type }
    override fun getTitle(): String? = title
    override fun setTitle(title: String?) { this.title = title }
    override fun getProgression(): Double = progression
    override fun setProgression(progression: Double) { this.progression = progression }
    override fun getTotalProgression(): Double = totalProgression
    override fun setTotalProgression(totalProgression: Double) { this.totalProgression = totalProgression }
    override fun getPosition(): Int? = position
    override fun setPosition(position: Int?) { this.position = position }
    override fun getExtraLocations(): JsonObject = extraLocations
    override fun setExtraLocations(extraLocations: JsonObject) { this.extraLocations = extraLocations }
    override fun getFragment(): String? = fragment
    override fun setFragment(fragment: String?) { this.fragment = fragment }

    /** The selected passage: the highlighted text with the text before and after it. */
    override fun getLocatorText(): Locator.Text =
        Locator.Text(before = selection_before, highlight = selection, after = selection_after)

    // Every part is written as given, so a null before or after clears its column rather than
    // keeping the old text.
    override fun setLocatorText(text: Locator.Text) {
        selection_before = text.before
        selection = text.highlight
        selection_after = text.after
    }
}
