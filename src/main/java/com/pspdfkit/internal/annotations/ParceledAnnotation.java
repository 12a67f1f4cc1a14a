/*
 * Carries a reference to an annotation across a Parcel by writing only its page index, object
 * number and UUID. When constructed from a live annotation, it also keeps that object in memory.
 * After unparceling, the annotation field is empty, so getAnnotation reloads it from the given
 * document's annotation provider and caches the result. holds matches either by identity or by
 * page index plus UUID.
 */
package com.pspdfkit.internal.annotations;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.Preconditions;

import io.reactivex.rxjava3.core.x_2;

public class ParceledAnnotation implements Parcelable {
    public static final Parcelable.Creator<ParceledAnnotation> CREATOR = new Parcelable.Creator<ParceledAnnotation>() {

        @Override
        public ParceledAnnotation createFromParcel(Parcel parcel) {
            return new ParceledAnnotation(parcel);
        }

        @Override
        public ParceledAnnotation[] newArray(int size) {
            return new ParceledAnnotation[size];
        }
    };
    @Nullable
    private Annotation annotation;
    private final int objectNum;
    private final int pageNum;
    @NonNull
    private final String uuid;

    @Override
    public int describeContents() {
        return 0;
    }

    public ParceledAnnotation(@NonNull Annotation annotation) {
        Preconditions.requireArgumentNotNull(annotation, "annotation");
        this.annotation = annotation;
        this.pageNum = annotation.getPageIndex();
        // The UUID comes from the internal view of the annotation, not from the public one.
        this.uuid = annotation.getInternal().getUuid();
        this.objectNum = annotation.getObjectNumber();
    }

    @NonNull
    public x_2<Annotation> getAnnotation(@NonNull InternalPdfDocument document) {
        Annotation annotation = this.annotation;
        // Reloads when nothing is cached, which is always the case after unparceling. It also
        // reloads when the cached annotation belongs to a different document object, so a cached
        // instance is returned only for the document it came from.
        if (annotation == null || annotation.getInternal().getInternalDocument() != document) {
            // Look the annotation up again in the given document and cache the result.
            return document.getAnnotationProvider().getAnnotationAsync(this.pageNum, this.uuid).Y1(document.getAnnotationProvider().getAnnotationAsync(this.pageNum, this.objectNum)).m0(loadedAnnotation -> this.annotation = loadedAnnotation);
        }
        return x_2.S0(this.annotation);
    }

    public boolean holds(@NonNull Annotation annotation) {
        // The page check runs before the UUID comparison, so annotations on other pages are
        // rejected without comparing strings.
        return annotation == this.annotation || (annotation.getPageIndex() == this.pageNum && annotation.getInternal().getUuid().equals(this.uuid));
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Field order here must match the read order in the Parcel constructor (page, object
        // number, UUID); otherwise the values are read into the wrong fields.
        out.writeInt(this.pageNum);
        out.writeInt(this.objectNum);
        out.writeString(this.uuid);
    }

    protected ParceledAnnotation(@NonNull Parcel in) {
        this.pageNum = in.readInt();
        this.objectNum = in.readInt();
        this.uuid = in.readString();
    }
}
