/*
 * Reads and writes one annotation's property record in the FlatBuffers binary format. Reading
 * starts at getRootAsAnnotationProperties, which finds the table inside a ByteBuffer. Each getter
 * then looks up its field through the table's vtable and returns a default (0, false or null) when
 * the field is absent. Writing goes the other way through a FlatBufferBuilder: first create the
 * strings, vectors and child tables the record will point to, then call startAnnotationProperties,
 * then the add* methods, then endAnnotationProperties, and finally one of the finish methods. The
 * reader and the builder must agree on the field ids used by both halves.
 */
package com.pspdfkit.internal.fbs;

import com.pspdfkit.internal.vendor.flatbuffers.BaseVector;
import com.pspdfkit.internal.vendor.flatbuffers.Constants;
import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder;
import com.pspdfkit.internal.vendor.flatbuffers.IntVector;
import com.pspdfkit.internal.vendor.flatbuffers.ShortVector;
import com.pspdfkit.internal.vendor.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class AnnotationProperties extends Table {
  /**
   * Calls a method on the runtime's Constants class and does nothing else. If the runtime in use
   * lacks that method, the call fails at link time, which shows that these accessors and the
   * library do not match before any buffer is read.
   */
  public static void ValidateVersion() { Constants.FLATBUFFERS_23_5_26(); }
  /**
   * Convenience form that allocates a fresh accessor. Use the two-argument form in loops so one
   * object can be reused.
   */
  public static AnnotationProperties getRootAsAnnotationProperties(ByteBuffer _bb) { return getRootAsAnnotationProperties(_bb, new AnnotationProperties()); }
  /**
   * Switches the buffer to little-endian, as FlatBuffers requires; this changes the caller's
   * buffer. It then reads the int at the current position as the offset to the root table,
   * relative to that position. Example: with position 0 and a first int of 12, the table starts at
   * byte 12. A size-prefixed buffer must have its position moved past the 4-byte prefix before
   * this is called.
   */
  public static AnnotationProperties getRootAsAnnotationProperties(ByteBuffer _bb, AnnotationProperties obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  /**
   * Points this accessor at the table starting at _i in _bb. The accessor copies no data, so it is
   * only valid while the buffer is unchanged.
   */
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  /**
   * Rebinds this accessor and returns it so calls can be chained. Calling it repeatedly on one
   * object lets a reader walk many tables without allocating.
   */
  public AnnotationProperties __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Each getter asks __offset for vtable slot 4 + 2 × fieldId. It gets 0 when the field is
   * missing, either because the writer skipped it or because the buffer's vtable is shorter. Here
   * fieldId 0 gives slot 4, matching addType.
   */
  public short type() { int o = __offset(4); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  /**
   * The default of 0 is returned both when the field is absent and when it was written as 0. The
   * builder omits values equal to their default, so the two cases cannot be told apart.
   */
  public int pageIndex() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int rotation() { int o = __offset(8); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  /**
   * Reads 8 bytes. It pairs with addPdfObjectId, which uses id 3 and therefore slot 10.
   */
  public long pdfObjectId() { int o = __offset(10); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  /**
   * The field holds an offset to a length-prefixed UTF-8 string, which is decoded into a new
   * String on each call. Returns null when unset.
   */
  public String uuid() { int o = __offset(12); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Returns the string's raw bytes as a ByteBuffer view without decoding them. The second
   * argument, 1, is the byte size of each element. Returns null when the field is absent.
   */
  public ByteBuffer uuidAsByteBuffer() { return __vector_as_bytebuffer(12, 1); }
  /**
   * Same bytes as the form above, but placed into the caller's buffer object so no new wrapper is
   * allocated.
   */
  public ByteBuffer uuidInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 12, 1); }
  public JsonObject customData() { return customData(new JsonObject()); }
  /**
   * customData is a separate table, so __indirect follows the stored relative offset to reach it.
   * Struct fields such as bbox, by contrast, sit inline at o + bb_pos.
   */
  public JsonObject customData(JsonObject obj) { int o = __offset(14); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public String webId() { int o = __offset(16); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer webIdAsByteBuffer() { return __vector_as_bytebuffer(16, 1); }
  public ByteBuffer webIdInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 16, 1); }
  public Rect bbox() { return bbox(new Rect()); }
  /**
   * Rect is a struct stored inline inside this table, so the accessor points directly at o +
   * bb_pos with no indirection. Passing in an existing Rect avoids allocating one.
   */
  public Rect bbox(Rect obj) { int o = __offset(18); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public Rect contentSize() { return contentSize(new Rect()); }
  public Rect contentSize(Rect obj) { int o = __offset(20); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public Quadrilateral quadrilaterals(int j) { return quadrilaterals(new Quadrilateral(), j); }
  /**
   * Quadrilaterals are inline 32-byte structs, so element j starts at the vector's data start plus
   * j × 32. Example: j = 2 reads from byte 64 of the vector. j must be below
   * quadrilateralsLength().
   */
  public Quadrilateral quadrilaterals(Quadrilateral obj, int j) { int o = __offset(22); return o != 0 ? obj.__assign(__vector(o) + j * 32, bb) : null; }
  /**
   * Returns 0 when the field is absent, so a loop bounded by this length runs zero times instead
   * of dereferencing a missing vector.
   */
  public int quadrilateralsLength() { int o = __offset(22); return o != 0 ? __vector_len(o) : 0; }
  public Quadrilateral.Vector quadrilateralsVector() { return quadrilateralsVector(new Quadrilateral.Vector()); }
  /**
   * Wraps the whole vector with its 32-byte element stride so callers can index it repeatedly
   * without recomputing the field lookup.
   */
  public Quadrilateral.Vector quadrilateralsVector(Quadrilateral.Vector obj) { int o = __offset(22); return o != 0 ? obj.__assign(__vector(o), 32, bb) : null; }
  public Point points(int j) { return points(new Point(), j); }
  /**
   * Points are inline 8-byte structs, so element j starts at data start + j × 8.
   */
  public Point points(Point obj, int j) { int o = __offset(24); return o != 0 ? obj.__assign(__vector(o) + j * 8, bb) : null; }
  public int pointsLength() { int o = __offset(24); return o != 0 ? __vector_len(o) : 0; }
  public Point.Vector pointsVector() { return pointsVector(new Point.Vector()); }
  public Point.Vector pointsVector(Point.Vector obj) { int o = __offset(24); return o != 0 ? obj.__assign(__vector(o), 8, bb) : null; }
  public Line lines(int j) { return lines(new Line(), j); }
  /**
   * Unlike points, each element of lines is a 4-byte offset to a separate Line table. The address
   * j × 4 is therefore passed through __indirect before binding.
   */
  public Line lines(Line obj, int j) { int o = __offset(26); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int linesLength() { int o = __offset(26); return o != 0 ? __vector_len(o) : 0; }
  public Line.Vector linesVector() { return linesVector(new Line.Vector()); }
  public Line.Vector linesVector(Line.Vector obj) { int o = __offset(26); return o != 0 ? obj.__assign(__vector(o), 4, bb) : null; }
  /**
   * lineEnds uses field id 36, which gives slot 76. Getters are not in id order, so compute the
   * slot from the matching add* method rather than from position in this class. Each element is a
   * 2-byte short.
   */
  public short lineEnds(int j) { int o = __offset(76); return o != 0 ? bb.getShort(__vector(o) + j * 2) : 0; }
  public int lineEndsLength() { int o = __offset(76); return o != 0 ? __vector_len(o) : 0; }
  public ShortVector lineEndsVector() { return lineEndsVector(new ShortVector()); }
  public ShortVector lineEndsVector(ShortVector obj) { int o = __offset(76); return o != 0 ? obj.__assign(__vector(o), bb) : null; }
  public ByteBuffer lineEndsAsByteBuffer() { return __vector_as_bytebuffer(76, 2); }
  public ByteBuffer lineEndsInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 76, 2); }
  /**
   * lineIntent is id 38, which gives slot 80. polygonIntent on the next line is id 37, which gives
   * slot 78, even though the getter order suggests otherwise.
   */
  public byte lineIntent() { int o = __offset(80); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public byte polygonIntent() { int o = __offset(78); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public byte polylineIntent() { int o = __offset(82); return o != 0 ? bb.get(o + bb_pos) : 0; }
  /**
   * Each dash entry is a 4-byte int at data start + j × 4. The result is 0 when the vector is
   * absent, which also happens for a j that merely looks valid.
   */
  public int dashArray(int j) { int o = __offset(50); return o != 0 ? bb.getInt(__vector(o) + j * 4) : 0; }
  public int dashArrayLength() { int o = __offset(50); return o != 0 ? __vector_len(o) : 0; }
  public IntVector dashArrayVector() { return dashArrayVector(new IntVector()); }
  public IntVector dashArrayVector(IntVector obj) { int o = __offset(50); return o != 0 ? obj.__assign(__vector(o), bb) : null; }
  public ByteBuffer dashArrayAsByteBuffer() { return __vector_as_bytebuffer(50, 4); }
  public ByteBuffer dashArrayInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 50, 4); }
  /**
   * Floats default to 0.0f when absent, so a stored width of exactly 0.0f is never written by the
   * builder.
   */
  public float lineWidth() { int o = __offset(44); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public String iconName() { int o = __offset(32); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer iconNameAsByteBuffer() { return __vector_as_bytebuffer(32, 1); }
  public ByteBuffer iconNameInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 32, 1); }
  public Color color() { return color(new Color()); }
  public Color color(Color obj) { int o = __offset(34); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public Color borderColor() { return borderColor(new Color()); }
  public Color borderColor(Color obj) { int o = __offset(36); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public Color fillColor() { return fillColor(new Color()); }
  public Color fillColor(Color obj) { int o = __offset(38); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public Color fontColor() { return fontColor(new Color()); }
  public Color fontColor(Color obj) { int o = __offset(40); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public Color fontStrokeColor() { return fontStrokeColor(new Color()); }
  public Color fontStrokeColor(Color obj) { int o = __offset(42); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  /**
   * This Float is a type in this package, not java.lang.Float, which has no no-argument
   * constructor. It is read inline at o + bb_pos like the other structs.
   */
  public Float alpha() { return alpha(new Float()); }
  public Float alpha(Float obj) { int o = __offset(46); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public short blendMode() { int o = __offset(48); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  /**
   * horizontalCornerRadius is id 28, giving slot 60. verticalCornerRadius is id 27, giving slot
   * 58. Swapping the two slots would silently exchange the radii.
   */
  public float horizontalCornerRadius() { int o = __offset(60); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public float verticalCornerRadius() { int o = __offset(58); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public byte textVerticalAlignment() { int o = __offset(66); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public byte textJustification() { int o = __offset(68); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public byte fontStyle() { int o = __offset(70); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public EdgeInsets textEdgeInsets() { return textEdgeInsets(new EdgeInsets()); }
  public EdgeInsets textEdgeInsets(EdgeInsets obj) { int o = __offset(74); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public byte textDecoration() { int o = __offset(72); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public short borderEffect() { int o = __offset(54); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  public float borderEffectIntensity() { int o = __offset(56); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public short borderStyle() { int o = __offset(52); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  public float fontSize() { int o = __offset(64); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public String fontName() { int o = __offset(62); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer fontNameAsByteBuffer() { return __vector_as_bytebuffer(62, 1); }
  public ByteBuffer fontNameInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 62, 1); }
  public String variant() { int o = __offset(84); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer variantAsByteBuffer() { return __vector_as_bytebuffer(84, 1); }
  public ByteBuffer variantInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 84, 1); }
  public String group() { int o = __offset(86); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer groupAsByteBuffer() { return __vector_as_bytebuffer(86, 1); }
  public ByteBuffer groupInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 86, 1); }
  public String typeString() { int o = __offset(88); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer typeStringAsByteBuffer() { return __vector_as_bytebuffer(88, 1); }
  public ByteBuffer typeStringInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 88, 1); }
  public String contents() { int o = __offset(90); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer contentsAsByteBuffer() { return __vector_as_bytebuffer(90, 1); }
  public ByteBuffer contentsInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 90, 1); }
  public String richTextContents() { int o = __offset(92); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer richTextContentsAsByteBuffer() { return __vector_as_bytebuffer(92, 1); }
  public ByteBuffer richTextContentsInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 92, 1); }
  public String subject() { int o = __offset(94); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer subjectAsByteBuffer() { return __vector_as_bytebuffer(94, 1); }
  public ByteBuffer subjectInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 94, 1); }
  public String stampTitle() { int o = __offset(96); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer stampTitleAsByteBuffer() { return __vector_as_bytebuffer(96, 1); }
  public ByteBuffer stampTitleInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 96, 1); }
  public String subText() { int o = __offset(98); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer subTextAsByteBuffer() { return __vector_as_bytebuffer(98, 1); }
  public ByteBuffer subTextInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 98, 1); }
  public String name() { int o = __offset(100); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer nameAsByteBuffer() { return __vector_as_bytebuffer(100, 1); }
  public ByteBuffer nameInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 100, 1); }
  public Date creationDate() { return creationDate(new Date()); }
  public Date creationDate(Date obj) { int o = __offset(102); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public Date lastModifiedDate() { return lastModifiedDate(new Date()); }
  public Date lastModifiedDate(Date obj) { int o = __offset(104); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  /**
   * The 8-byte flags value is read as a signed long, so a set top bit shows up as a negative
   * number.
   */
  public long flags() { int o = __offset(106); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public String creator() { int o = __offset(108); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer creatorAsByteBuffer() { return __vector_as_bytebuffer(108, 1); }
  public ByteBuffer creatorInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 108, 1); }
  /**
   * Booleans are stored as one byte, and any nonzero byte reads as true.
   */
  public boolean isNaturalDrawing() { int o = __offset(110); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public boolean isSignature() { int o = __offset(112); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public byte freeTextIntent() { int o = __offset(114); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public boolean noteIsOpen() { int o = __offset(116); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  /**
   * The four sound fields are plain 4-byte ints at ids 57 to 60, which give slots 118 to 124.
   */
  public int soundRate() { int o = __offset(118); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int soundChannels() { int o = __offset(120); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int soundBits() { int o = __offset(122); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int soundEncoding() { int o = __offset(124); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public String assetName() { int o = __offset(126); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer assetNameAsByteBuffer() { return __vector_as_bytebuffer(126, 1); }
  public ByteBuffer assetNameInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 126, 1); }
  public String assetResourceReference() { int o = __offset(128); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer assetResourceReferenceAsByteBuffer() { return __vector_as_bytebuffer(128, 1); }
  public ByteBuffer assetResourceReferenceInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 128, 1); }
  public int mediaWindowType() { int o = __offset(130); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int mediaOptions() { int o = __offset(132); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public String formAppearanceState() { int o = __offset(134); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer formAppearanceStateAsByteBuffer() { return __vector_as_bytebuffer(134, 1); }
  public ByteBuffer formAppearanceStateInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 134, 1); }
  public String inReplyToUuid() { int o = __offset(136); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer inReplyToUuidAsByteBuffer() { return __vector_as_bytebuffer(136, 1); }
  public ByteBuffer inReplyToUuidInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 136, 1); }
  /**
   * This int field (id 67) is separate from the string field inReplyToUuid (id 66). The two are
   * set independently.
   */
  public int inReplyTo() { int o = __offset(138); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public short authorState() { int o = __offset(140); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  public short authorStateModel() { int o = __offset(142); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  public Color outlineColor() { return outlineColor(new Color()); }
  public Color outlineColor(Color obj) { int o = __offset(144); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public String overlayText() { int o = __offset(146); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer overlayTextAsByteBuffer() { return __vector_as_bytebuffer(146, 1); }
  public ByteBuffer overlayTextInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 146, 1); }
  public boolean repeatOverlayText() { int o = __offset(148); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public MeasurementScale measurementScale() { return measurementScale(new MeasurementScale()); }
  public MeasurementScale measurementScale(MeasurementScale obj) { int o = __offset(150); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public MeasurementPrecision measurementPrecision() { return measurementPrecision(new MeasurementPrecision()); }
  public MeasurementPrecision measurementPrecision(MeasurementPrecision obj) { int o = __offset(152); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public Action action() { return action(new Action()); }
  /**
   * action is a child table at id 12, which gives slot 28. It is reached through __indirect, like
   * customData.
   */
  public Action action(Action obj) { int o = __offset(28); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public AnnotationAction additionalActions(int j) { return additionalActions(new AnnotationAction(), j); }
  /**
   * Each additionalActions element is a 4-byte offset to an AnnotationAction table. j must be
   * below additionalActionsLength().
   */
  public AnnotationAction additionalActions(AnnotationAction obj, int j) { int o = __offset(30); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int additionalActionsLength() { int o = __offset(30); return o != 0 ? __vector_len(o) : 0; }
  public AnnotationAction.Vector additionalActionsVector() { return additionalActionsVector(new AnnotationAction.Vector()); }
  public AnnotationAction.Vector additionalActionsVector(AnnotationAction.Vector obj) { int o = __offset(30); return o != 0 ? obj.__assign(__vector(o), 4, bb) : null; }

  /**
   * Reserves a vtable for 75 fields with ids 0 to 74. Any strings, vectors or child tables
   * referenced by the add* calls must already be built, because the builder cannot create another
   * object while this table is open.
   */
  public static void startAnnotationProperties(FlatBufferBuilder builder) { builder.startTable(75); }
  /**
   * The third argument is the default. When type equals 0 the builder writes nothing and type()
   * reads back 0, which keeps the buffer smaller.
   */
  public static void addType(FlatBufferBuilder builder, short type) { builder.addShort(0, type, 0); }
  public static void addPageIndex(FlatBufferBuilder builder, int pageIndex) { builder.addInt(1, pageIndex, 0); }
  public static void addRotation(FlatBufferBuilder builder, int rotation) { builder.addInt(2, rotation, 0); }
  public static void addPdfObjectId(FlatBufferBuilder builder, long pdfObjectId) { builder.addLong(3, pdfObjectId, 0L); }
  /**
   * uuidOffset must come from a string the builder created before startAnnotationProperties.
   * Passing 0 matches the default, so the field is left unset.
   */
  public static void addUuid(FlatBufferBuilder builder, int uuidOffset) { builder.addOffset(4, uuidOffset, 0); }
  public static void addCustomData(FlatBufferBuilder builder, int customDataOffset) { builder.addOffset(5, customDataOffset, 0); }
  public static void addWebId(FlatBufferBuilder builder, int webIdOffset) { builder.addOffset(6, webIdOffset, 0); }
  /**
   * Structs are stored inline, so the Rect must be written immediately before this call while the
   * table is open. The builder rejects a struct offset that is not its current position.
   */
  public static void addBbox(FlatBufferBuilder builder, int bboxOffset) { builder.addStruct(7, bboxOffset, 0); }
  public static void addContentSize(FlatBufferBuilder builder, int contentSizeOffset) { builder.addStruct(8, contentSizeOffset, 0); }
  public static void addQuadrilaterals(FlatBufferBuilder builder, int quadrilateralsOffset) { builder.addOffset(9, quadrilateralsOffset, 0); }
  /**
   * Opens a vector of 32-byte elements with 4-byte alignment. The caller then writes numElems
   * structs in reverse order and closes it with builder.endVector().
   */
  public static void startQuadrilateralsVector(FlatBufferBuilder builder, int numElems) { builder.startVector(32, numElems, 4); }
  public static void addPoints(FlatBufferBuilder builder, int pointsOffset) { builder.addOffset(10, pointsOffset, 0); }
  public static void startPointsVector(FlatBufferBuilder builder, int numElems) { builder.startVector(8, numElems, 4); }
  public static void addLines(FlatBufferBuilder builder, int linesOffset) { builder.addOffset(11, linesOffset, 0); }
  /**
   * The loop runs from the last element to the first because the builder fills its buffer
   * backwards. This leaves data[0] at index 0 when read. The entries are offsets of Line tables
   * that were already built.
   */
  public static int createLinesVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void startLinesVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  public static void addLineEnds(FlatBufferBuilder builder, int lineEndsOffset) { builder.addOffset(36, lineEndsOffset, 0); }
  /**
   * Shorts are 2 bytes with 2-byte alignment. An empty array still produces a valid zero-length
   * vector, which a reader sees as lineEndsLength() == 0 rather than absent.
   */
  public static int createLineEndsVector(FlatBufferBuilder builder, short[] data) { builder.startVector(2, data.length, 2); for (int i = data.length - 1; i >= 0; i--) builder.addShort(data[i]); return builder.endVector(); }
  public static void startLineEndsVector(FlatBufferBuilder builder, int numElems) { builder.startVector(2, numElems, 2); }
  public static void addLineIntent(FlatBufferBuilder builder, byte lineIntent) { builder.addByte(38, lineIntent, 0); }
  public static void addPolygonIntent(FlatBufferBuilder builder, byte polygonIntent) { builder.addByte(37, polygonIntent, 0); }
  public static void addPolylineIntent(FlatBufferBuilder builder, byte polylineIntent) { builder.addByte(39, polylineIntent, 0); }
  public static void addDashArray(FlatBufferBuilder builder, int dashArrayOffset) { builder.addOffset(23, dashArrayOffset, 0); }
  /**
   * Same reverse fill as the other vectors. An input of {3, 1} reads back as dashArray(0) == 3 and
   * dashArray(1) == 1.
   */
  public static int createDashArrayVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]); return builder.endVector(); }
  public static void startDashArrayVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  /**
   * Uses id 20, which gives slot 44, the slot lineWidth() reads.
   */
  public static void addLineWidth(FlatBufferBuilder builder, float lineWidth) { builder.addFloat(20, lineWidth, 0.0f); }
  public static void addIconName(FlatBufferBuilder builder, int iconNameOffset) { builder.addOffset(14, iconNameOffset, 0); }
  public static void addColor(FlatBufferBuilder builder, int colorOffset) { builder.addStruct(15, colorOffset, 0); }
  public static void addBorderColor(FlatBufferBuilder builder, int borderColorOffset) { builder.addStruct(16, borderColorOffset, 0); }
  public static void addFillColor(FlatBufferBuilder builder, int fillColorOffset) { builder.addStruct(17, fillColorOffset, 0); }
  public static void addFontColor(FlatBufferBuilder builder, int fontColorOffset) { builder.addStruct(18, fontColorOffset, 0); }
  public static void addFontStrokeColor(FlatBufferBuilder builder, int fontStrokeColorOffset) { builder.addStruct(19, fontStrokeColorOffset, 0); }
  /**
   * Like the other struct adders, the Float struct must be written just before this call.
   */
  public static void addAlpha(FlatBufferBuilder builder, int alphaOffset) { builder.addStruct(21, alphaOffset, 0); }
  public static void addBlendMode(FlatBufferBuilder builder, short blendMode) { builder.addShort(22, blendMode, 0); }
  public static void addHorizontalCornerRadius(FlatBufferBuilder builder, float horizontalCornerRadius) { builder.addFloat(28, horizontalCornerRadius, 0.0f); }
  public static void addVerticalCornerRadius(FlatBufferBuilder builder, float verticalCornerRadius) { builder.addFloat(27, verticalCornerRadius, 0.0f); }
  public static void addTextVerticalAlignment(FlatBufferBuilder builder, byte textVerticalAlignment) { builder.addByte(31, textVerticalAlignment, 0); }
  public static void addTextJustification(FlatBufferBuilder builder, byte textJustification) { builder.addByte(32, textJustification, 0); }
  public static void addFontStyle(FlatBufferBuilder builder, byte fontStyle) { builder.addByte(33, fontStyle, 0); }
  public static void addTextEdgeInsets(FlatBufferBuilder builder, int textEdgeInsetsOffset) { builder.addStruct(35, textEdgeInsetsOffset, 0); }
  public static void addTextDecoration(FlatBufferBuilder builder, byte textDecoration) { builder.addByte(34, textDecoration, 0); }
  public static void addBorderEffect(FlatBufferBuilder builder, short borderEffect) { builder.addShort(25, borderEffect, 0); }
  public static void addBorderEffectIntensity(FlatBufferBuilder builder, float borderEffectIntensity) { builder.addFloat(26, borderEffectIntensity, 0.0f); }
  public static void addBorderStyle(FlatBufferBuilder builder, short borderStyle) { builder.addShort(24, borderStyle, 0); }
  public static void addFontSize(FlatBufferBuilder builder, float fontSize) { builder.addFloat(30, fontSize, 0.0f); }
  public static void addFontName(FlatBufferBuilder builder, int fontNameOffset) { builder.addOffset(29, fontNameOffset, 0); }
  public static void addFreeTextIntent(FlatBufferBuilder builder, byte freeTextIntent) { builder.addByte(55, freeTextIntent, 0); }
  /**
   * A false value equals the default, so it is omitted and noteIsOpen() reads false.
   */
  public static void addNoteIsOpen(FlatBufferBuilder builder, boolean noteIsOpen) { builder.addBoolean(56, noteIsOpen, false); }
  public static void addSoundRate(FlatBufferBuilder builder, int soundRate) { builder.addInt(57, soundRate, 0); }
  public static void addSoundChannels(FlatBufferBuilder builder, int soundChannels) { builder.addInt(58, soundChannels, 0); }
  public static void addSoundBits(FlatBufferBuilder builder, int soundBits) { builder.addInt(59, soundBits, 0); }
  public static void addSoundEncoding(FlatBufferBuilder builder, int soundEncoding) { builder.addInt(60, soundEncoding, 0); }
  public static void addAssetName(FlatBufferBuilder builder, int assetNameOffset) { builder.addOffset(61, assetNameOffset, 0); }
  public static void addAssetResourceReference(FlatBufferBuilder builder, int assetResourceReferenceOffset) { builder.addOffset(62, assetResourceReferenceOffset, 0); }
  public static void addMediaWindowType(FlatBufferBuilder builder, int mediaWindowType) { builder.addInt(63, mediaWindowType, 0); }
  public static void addMediaOptions(FlatBufferBuilder builder, int mediaOptions) { builder.addInt(64, mediaOptions, 0); }
  public static void addFormAppearanceState(FlatBufferBuilder builder, int formAppearanceStateOffset) { builder.addOffset(65, formAppearanceStateOffset, 0); }
  public static void addInReplyToUuid(FlatBufferBuilder builder, int inReplyToUuidOffset) { builder.addOffset(66, inReplyToUuidOffset, 0); }
  public static void addInReplyTo(FlatBufferBuilder builder, int inReplyTo) { builder.addInt(67, inReplyTo, 0); }
  public static void addAuthorState(FlatBufferBuilder builder, short authorState) { builder.addShort(68, authorState, 0); }
  public static void addAuthorStateModel(FlatBufferBuilder builder, short authorStateModel) { builder.addShort(69, authorStateModel, 0); }
  public static void addOutlineColor(FlatBufferBuilder builder, int outlineColorOffset) { builder.addStruct(70, outlineColorOffset, 0); }
  public static void addOverlayText(FlatBufferBuilder builder, int overlayTextOffset) { builder.addOffset(71, overlayTextOffset, 0); }
  public static void addRepeatOverlayText(FlatBufferBuilder builder, boolean repeatOverlayText) { builder.addBoolean(72, repeatOverlayText, false); }
  public static void addMeasurementScale(FlatBufferBuilder builder, int measurementScaleOffset) { builder.addStruct(73, measurementScaleOffset, 0); }
  public static void addMeasurementPrecision(FlatBufferBuilder builder, int measurementPrecisionOffset) { builder.addStruct(74, measurementPrecisionOffset, 0); }
  public static void addAction(FlatBufferBuilder builder, int actionOffset) { builder.addOffset(12, actionOffset, 0); }
  public static void addAdditionalActions(FlatBufferBuilder builder, int additionalActionsOffset) { builder.addOffset(13, additionalActionsOffset, 0); }
  /**
   * Builds a vector of offsets to AnnotationAction tables that were created earlier. It is filled
   * in reverse for the same reason as createLinesVector.
   */
  public static int createAdditionalActionsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void startAdditionalActionsVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  /**
   * flags uses id 51, which gives slot 106. A value of 0L is not stored.
   */
  public static void addFlags(FlatBufferBuilder builder, long flags) { builder.addLong(51, flags, 0L); }
  /**
   * Date is an inline struct, so it must be written immediately before this call.
   */
  public static void addCreationDate(FlatBufferBuilder builder, int creationDateOffset) { builder.addStruct(49, creationDateOffset, 0); }
  public static void addLastModifiedDate(FlatBufferBuilder builder, int lastModifiedDateOffset) { builder.addStruct(50, lastModifiedDateOffset, 0); }
  public static void addName(FlatBufferBuilder builder, int nameOffset) { builder.addOffset(48, nameOffset, 0); }
  public static void addCreator(FlatBufferBuilder builder, int creatorOffset) { builder.addOffset(52, creatorOffset, 0); }
  public static void addVariant(FlatBufferBuilder builder, int variantOffset) { builder.addOffset(40, variantOffset, 0); }
  public static void addGroup(FlatBufferBuilder builder, int groupOffset) { builder.addOffset(41, groupOffset, 0); }
  public static void addTypeString(FlatBufferBuilder builder, int typeStringOffset) { builder.addOffset(42, typeStringOffset, 0); }
  public static void addContents(FlatBufferBuilder builder, int contentsOffset) { builder.addOffset(43, contentsOffset, 0); }
  public static void addRichTextContents(FlatBufferBuilder builder, int richTextContentsOffset) { builder.addOffset(44, richTextContentsOffset, 0); }
  public static void addSubject(FlatBufferBuilder builder, int subjectOffset) { builder.addOffset(45, subjectOffset, 0); }
  public static void addStampTitle(FlatBufferBuilder builder, int stampTitleOffset) { builder.addOffset(46, stampTitleOffset, 0); }
  public static void addSubText(FlatBufferBuilder builder, int subTextOffset) { builder.addOffset(47, subTextOffset, 0); }
  public static void addIsNaturalDrawing(FlatBufferBuilder builder, boolean isNaturalDrawing) { builder.addBoolean(53, isNaturalDrawing, false); }
  public static void addIsSignature(FlatBufferBuilder builder, boolean isSignature) { builder.addBoolean(54, isSignature, false); }
  /**
   * Closes the table and returns its offset. Pass that offset to a parent vector or to a finish
   * method; it cannot be used before this call returns.
   */
  public static int endAnnotationProperties(FlatBufferBuilder builder) {
    return builder.endTable();
  }
  /**
   * Writes the root offset in front of the table so getRootAsAnnotationProperties can find it.
   * Call this once, as the last step.
   */
  public static void finishAnnotationPropertiesBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
  /**
   * Adds a 4-byte length before the root offset. Readers must skip that prefix before using
   * getRootAsAnnotationProperties.
   */
  public static void finishSizePrefixedAnnotationPropertiesBuffer(FlatBufferBuilder builder, int offset) { builder.finishSizePrefixed(offset); }
  /**
   * Views a vector whose elements are offsets to AnnotationProperties tables, which lets a parent
   * table hold a list of records.
   */
  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public AnnotationProperties get(int j) { return get(new AnnotationProperties(), j); }
    /**
     * __element(j) gives the address of slot j, and __indirect follows the offset stored there to
     * reach the table. j must be below the vector's length.
     */
    public AnnotationProperties get(AnnotationProperties obj, int j) {  return obj.__assign(Table.__indirect(__element(j), bb), bb); }
  }
}
