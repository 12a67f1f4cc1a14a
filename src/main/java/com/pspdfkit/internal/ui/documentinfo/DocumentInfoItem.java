package com.pspdfkit.internal.ui.documentinfo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * One labelled row of document info. Its value can be reformatted on the way in by setLabelValue.
 */
public class DocumentInfoItem implements Parcelable {
    private final boolean isEditable;
    @NonNull private final String labelTitle;
    @NonNull private String labelValue;
    @NonNull private final Type type;

    /**
     * Types for document information items.
     */
    public enum Type {
        /**
         * Document title.
         */
        TITLE,
        /**
         * Document author.
         */
        AUTHOR,
        /**
         * Document subject.
         */
        SUBJECT,
        /**
         * Keywords.
         */
        KEYWORDS,
        /**
         * Document creator.
         */
        CREATOR,
        /**
         * Document producer.
         */
        PRODUCER,
        /**
         * Document creation date.
         */
        CREATION_DATE,
        /**
         * Document modification date.
         */
        MODIFICATION_DATE,
        /**
         * Number of pages.
         */
        NUMBER_OF_PAGES,
        /**
         * Document file size.
         */
        FILE_SIZE,
        /**
         * Document file path.
         */
        FILE_PATH,
        /**
         * Document signing status.
         */
        SIGNING_STATUS,
        /**
         * Document password.
         */
        PASSWORD,
        /**
         * Document permissions.
         */
        PERMISSIONS,
        /**
         * Document page binding.
         */
        PAGE_BINDING,
        /**
         * Custom information field.
         */
        CUSTOM
    }

    public DocumentInfoItem(@NonNull Type type, @NonNull String labelTitle, @NonNull String labelValue, boolean isEditable) {
        this.type = type;
        this.labelTitle = labelTitle;
        // Goes through setLabelValue so that keyword values get the same formatting here as on
        // later edits.
        setLabelValue(labelValue);
        this.isEditable = isEditable;
    }

    /**
     * Returns the title of this item.
     */
    @NonNull
    public String getLabelTitle() {
        return labelTitle;
    }

    /**
     * Returns the value of this item.
     */
    @NonNull
    public String getLabelValue(@NonNull final Context context) {
        return labelValue;
    }

    /**
     * Returns type identifier for this item.
     */
    @NonNull
    public Type getType() {
        return type;
    }

    /**
     * Returns if the item is editable.
     */
    public boolean isEditable() {
        return isEditable;
    }

    /**
     * Returns if the item should be hidden in UI.
     */
    public boolean isHidden() {
        // TextUtils.isEmpty is true for both null and "". A cleared value, or a null read back
        // from a parcel, hides the row.
        return TextUtils.isEmpty(labelValue);
    }

    /**
     * Sets new value for this item.
     * @param labelValue New value text.
     */
    public void setLabelValue(@NonNull String labelValue) {
        // Some items needs some special treatment for their values.
        if (type == Type.KEYWORDS) {
            // Collapses whitespace around every comma to one ", ". For example, "a ,b,  c" becomes
            // "a, b, c". Leading and trailing spaces of the whole string are kept.
            String formatted = labelValue.replaceAll("\\s*,\\s*", ", ");
            this.labelValue = formatted;
        } else {
            this.labelValue = labelValue;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same ordinal encoding as the group: -1 stands for a null type, so the enum order must
        // stay stable.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.labelTitle);
        dest.writeString(this.labelValue);
        // The boolean is stored as a byte, 1 or 0. On read, any non-zero byte counts as true.
        dest.writeByte(this.isEditable ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in write order. The value is assigned directly rather than through setLabelValue, so
     * keyword formatting is not applied again here.
     */
    protected DocumentInfoItem(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        this.labelTitle = in.readString();
        this.labelValue = in.readString();
        this.isEditable = in.readByte() != 0;
    }

    public static final Parcelable.Creator<DocumentInfoItem> CREATOR = new Parcelable.Creator<DocumentInfoItem>() {
        @Override
        public DocumentInfoItem createFromParcel(Parcel source) {
            return new DocumentInfoItem(source);
        }

        @Override
        public DocumentInfoItem[] newArray(int size) {
            return new DocumentInfoItem[size];
        }
    };
}
