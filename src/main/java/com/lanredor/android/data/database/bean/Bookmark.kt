/*
 * Maps a bookmark to a row of the bookmarks table. Unlike Annotation, the locator's text is one
 * column, text, holding the JSON that LocatorEntityConverter writes. The rest of the locator fills
 * the same columns an annotation uses. Rows go with their publication through the cascading
 * foreign key, and publication_id is indexed both alone and together with href.
 */
package com.lanredor.android.data.database.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import java.util.Date
import kotlinx.serialization.json.JsonObject
import org.readium.r2.shared.publication.Locator

/**
 * A position saved in a publication: a bookmark of the user, or the current reading position the
 * publication row points at. The locator columns are reached through [LocatorEntity] or as a
 * whole through [locator].
 */
@TypeConverters(LocatorEntityConverter::class)
@Entity(
    tableName = "bookmarks",
    foreignKeys = [
        ForeignKey(entity = MPublication::class, parentColumns = ["id"], childColumns = ["publication_id"], onDelete = ForeignKey.CASCADE)
    ],
    indices = [Index("updated"), Index("publication_id"), Index("publication_id", "href")]
)
data class Bookmark(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Int = 0,
    @ColumnInfo(name = "created")
    var created: Date = Date(),
    @ColumnInfo(name = "updated")
    var updated: Date = Date(),
    @ColumnInfo(name = "publication_id")
    var publicationId: Int,
    @ColumnInfo(name = "href")
    private var href: String = "",
    @ColumnInfo(name = "type")
    private var type: String = "",
    @ColumnInfo(name = "title", defaultValue = "NULL")
    private var title: String? = null,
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
    @ColumnInfo(name = "text", defaultValue = "NULL")
    private var locatorText: Locator.Text = Locator.Text(),
) : LocatorEntity {

    // Ignored by Room, which uses the primary constructor. The locator columns start empty and are
    // filled by setLocator after the primary constructor has run.
    @Ignore
    constructor(publicationId: Int, locator: Locator, created: Date = Date(), updated: Date = Date()) :
        this(publicationId = publicationId, created = created, updated = updated) {
        setLocator(locator)
    }

    // This property is not a column, because it has no backing field. Reads and writes go whole to
    // toLocator and setLocator.
    var locator: Locator
        get() = toLocator()
        set(value) = setLocator(value)

    // Kotlin gives the private column properties no accessors. These explicit functions can
    // therefore carry the getX and setX names LocatorEntity requires without a JVM name clash.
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
    // The text column may be NULL, its default. LocatorEntityConverter.toText turns that into an
    // empty Locator.Text, so locatorText itself is never null.
    override fun getLocatorText(): Locator.Text = locatorText
    override fun setLocatorText(text: Locator.Text) { locatorText = text }
    override fun getFragment(): String? = fragment
    override fun setFragment(fragment: String?) { this.fragment = fragment }
}
