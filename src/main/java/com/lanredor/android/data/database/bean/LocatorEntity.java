/*
 * Declares the getters and setters for a stored reading-position record. Its fields mirror the
 * parts of a Readium Locator, so an implementation can be saved and rebuilt field by field.
 */
package com.lanredor.android.data.database.bean;

import org.readium.r2.shared.publication.Locator;

import kotlinx.serialization.json.JsonObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 阅读位置记录数据库存储实体
 *
 */
public interface LocatorEntity {

    ///////////////////////////////////////////////////////////////////////////
    // locator 实体
    ///////////////////////////////////////////////////////////////////////////

    @NotNull
    String getHref();
    void setHref(@NotNull String href);

    @NotNull
    String getType();
    void setType(@NotNull String type);

    @Nullable
    String getTitle();
    void setTitle(@Nullable String title);

    /**
     * Progression within the current resource. The total progression below covers the whole
     * publication. Both are primitive doubles and cannot be null.
     */
    double getProgression();
    void setProgression(double progression);

    double getTotalProgression();
    void setTotalProgression(double totalProgression);

    /**
     * Unlike the progression values, this is nullable, so a missing position is stored as null
     * rather than as a number.
     */
    @Nullable
    Integer getPosition();
    void setPosition(@Nullable Integer position);

    @NotNull
    JsonObject getExtraLocations();
    void setExtraLocations(@NotNull JsonObject extraLocations);

    @NotNull
    Locator.Text getLocatorText();
    void setLocatorText(@NotNull Locator.Text Text);

    // *****************【 目录定位： Locator.Locations实体拆分：fragments 】******************
    /**
     * 目录定位，对应：html中各标签的 “id”
     */
    @Nullable
    String getFragment();
    void setFragment(@Nullable String fragment);


}
