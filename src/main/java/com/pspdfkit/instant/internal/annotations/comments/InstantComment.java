/*
 * Holds one comment's values read from a NativeComment; the fields are final and set only in the
 * constructor, and each getter returns its stored value.
 */
package com.pspdfkit.instant.internal.annotations.comments;

import androidx.annotation.o0_2;

import com.pspdfkit.instant.internal.jni.NativeComment;
import com.pspdfkit.internal.utilities.Preconditions;

import java.util.Date;

/**
 * Instant comment POJO.
 */
public class InstantComment {

    @o0_2
    private final String commentId;
    @o0_2
    private final String authorName;
    @o0_2
    private final String text;
    @o0_2
    private final Date creationDate;
    @o0_2
    private final Date lastModificationDate;


    /**
     * Rejects a null nativeComment before reading it, then copies each value once, mapping content
     * to text, createdAt to creationDate and updatedAt to lastModificationDate.
     */
    public InstantComment(@o0_2 final NativeComment nativeComment) {
        Preconditions.requireArgumentNotNull(nativeComment, "nativeComment");
        commentId = nativeComment.getId();
        authorName = nativeComment.getAuthorName();
        text = nativeComment.getContent();
        creationDate = nativeComment.getCreatedAt();
        lastModificationDate = nativeComment.getUpdatedAt();
    }

    @o0_2
    public String getAuthorName() {
        return authorName;
    }

    @o0_2
    public String getCommentId() {
        return commentId;
    }

    @o0_2
    public Date getCreationDate() {
        return creationDate;
    }

    @o0_2
    public Date getLastModificationDate() {
        return lastModificationDate;
    }


    @o0_2
    public String getText() {
        return text;
    }

}
