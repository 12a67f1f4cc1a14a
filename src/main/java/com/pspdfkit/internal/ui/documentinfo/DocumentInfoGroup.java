package com.pspdfkit.internal.ui.documentinfo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable group of document info items with a type, title and icon. Items are parcelled as a
 * list, so each item must itself be Parcelable.
 */
public class DocumentInfoGroup implements Parcelable {
    /**
     * Document information group types.
     */
    public enum Type {
        /**
         * Content type.
         */
        CONTENT,
        /**
         * Changes type.
         */
        CHANGES,
        /**
         * Size type.
         */
        SIZE
    }

    @NonNull private String title;
    @DrawableRes private int iconResourceId;
    @NonNull private List<DocumentInfoItem> items;
    @NonNull private final Type type;

    public DocumentInfoGroup(@NonNull Type type, @NonNull String title, @DrawableRes int iconResourceId,
                                      @NonNull List<DocumentInfoItem> items) {
        this.type = type;
        this.title = title;
        this.iconResourceId = iconResourceId;
        // The list is stored by reference, so later changes made by the caller to that list show
        // through getItems.
        this.items = items;
    }

    /**
     * Returns the icon resource ID assigned to this group.
     */
    @DrawableRes
    public int getIconResourceId() {
        return iconResourceId;
    }

    /**
     * Returns all document info items in this group.
     */
    @NonNull
    public List<DocumentInfoItem> getItems() {
        return items;
    }

    /**
     * Returns the title assigned to this group.
     */
    @NonNull
    public String getTitle() {
        return title;
    }

    /**
     * Returns group type identifier.
     */
    @NonNull
    public Type getType() {
        return type;
    }

    /**
     * Sets icon resource ID for this group.
     * @param iconResourceId Icon resource ID.
     */
    public void setIconResourceId(@DrawableRes int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    /**
     * Sets list of items assigned to this group.
     * @param items List of items.
     */
    public void setItems(@NonNull List<DocumentInfoItem> items) {
        this.items = items;
    }

    /**
     * Sets new title for this group.
     * @param title Title text.
     */
    public void setTitle(@NonNull String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is written as its ordinal, with -1 for null. Reordering or inserting Type
        // constants changes which type an existing parcel reads back as.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.title);
        dest.writeInt(this.iconResourceId);
        dest.writeList(this.items);
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them: type, title, icon, items.
     */
    protected DocumentInfoGroup(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        this.title = in.readString();
        this.iconResourceId = in.readInt();
        this.items = new ArrayList<DocumentInfoItem>();
        // DocumentInfoItem's class loader is passed so the list elements can be resolved when they
        // are read back.
        in.readList(this.items, DocumentInfoItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<DocumentInfoGroup> CREATOR = new Parcelable.Creator<DocumentInfoGroup>() {
        @Override
        public DocumentInfoGroup createFromParcel(Parcel source) {
            return new DocumentInfoGroup(source);
        }

        @Override
        public DocumentInfoGroup[] newArray(int size) {
            return new DocumentInfoGroup[size];
        }
    };
}
