package com.lanredor.android.data.database.bean;

import org.readium.r2.shared.publication.Locator;

import kotlinx.serialization.json.JsonObject;

import wa.l_2;
import wa.m_2;

/**
 * 阅读位置记录数据库存储实体
 *
 */
public interface LocatorEntity {

    ///////////////////////////////////////////////////////////////////////////
    // locator 实体
    ///////////////////////////////////////////////////////////////////////////

    @l_2
    String getHref();
    void setHref(@l_2 String href);

    @l_2
    String getType();
    void setType(@l_2 String type);

    @m_2
    String getTitle();
    void setTitle(@m_2 String title);

    /**
     * Stored as a plain double, so an unset progression reads as 0.0, the same as a stored zero.
     */
    double getProgression();
    void setProgression(double progression);

    double getTotalProgression();
    void setTotalProgression(double totalProgression);

    /**
     * Boxed and nullable, so a missing position stays null instead of defaulting to zero.
     */
    @m_2
    Integer getPosition();
    void setPosition(@m_2 Integer position);

    @l_2
    JsonObject getExtraLocations();
    void setExtraLocations(@l_2 JsonObject extraLocations);

    @l_2
    Locator.Text getLocatorText();
    void setLocatorText(@l_2 Locator.Text Text);

    // *****************【 目录定位： Locator.Locations实体拆分：fragments 】******************
    /**
     * 目录定位，对应：html中各标签的 “id”
     */
    @m_2
    String getFragment();
    /**
     * May be null when the location has no fragment.
     */
    void setFragment(@m_2 String fragment);


}
