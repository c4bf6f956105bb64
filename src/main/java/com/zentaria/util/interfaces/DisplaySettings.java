/*
 * Declares the settings a graphics view or export exposes, such as size, resolution, view offset,
 * visibility toggles, quality, colours and theme, labels, zoom, rotation and scale.
 * Implementations decide how these values relate to one another; the interface fixes only the
 * accessors.
 */
package com.zentaria.util.interfaces;

import com.zentaria.util.methods.CsColor;
import com.zentaria.util.methods.CsColorTheme;

/**
 * Display and export settings of a graphics view, as {@link com.zentaria.util.classes.ImageExportSettings} holds them.
 */
public interface DisplaySettings
{
    /**
     * Width and height have getters only here, so the size is set somewhere other than through
     * this interface.
     */
    public int getWidth();
    public int getHeight();
    public double getWidthCm();
    public double getHeightCm();
    public int getResolution();
    public void setUnit(String unit);
    public String getUnit();
    /**
     * Both coordinates are set in one call and read back separately.
     */
    public void setView(int x, int y);
    public int getViewX();
    public int getViewY();
    public void setFrameVisible(boolean onOff);
    public boolean isFrameVisible();
    public void setGridVisible(boolean onOff);
    public boolean isGridVisible();
    public void setLegendVisible(boolean onOff);
    public boolean isLegendVisible();
    public void setTitleVisible(boolean onOff);
    public boolean isTitleVisible();
    public void setLabelVisible(boolean onOff);
    public boolean isLabelVisible();
    public void setQuality(int quality);
    public int getQuality();
    public void setAntialias(boolean onOff);
    public boolean isAntialias();
    public void setEmbedded(boolean onOff);
    public boolean isEmbedded();
    /**
     * The theme can be given as an object or by name; how the two stay in step is left to
     * implementations.
     */
    public void setTheme(CsColorTheme theme);
    public CsColorTheme getTheme();
    public void setThemeName(String theme);
    public String getThemeName();
    /**
     * Two colours go in, and getColors returns them as an array whose length the interface does
     * not fix.
     */
    public void setColors(CsColor color1, CsColor color2);
    public CsColor[] getColors();
    public void setXLabel(String xLabel);
    public String getXLabel();
    public void setYLabel(String yLabel);
    public String getYLabel();
    public void setZoomMode(String zoomMode);
    public String getZoomMode();
    public void setRotation(int rotation);
    public int getRotation();
    /**
     * Zoom extents, like isEnabled, is read-only here.
     */
    public boolean isZoomExtents();
    public void setAutoScale(boolean autoScale);
    public boolean isAutoScale();
    public void setSizeSource(String sizeSource);
    public String getSizeSource();
    public void setWatermark(String watermark);
    public String getWatermark();
    public void setColorSource(String colorSource);
    public String getColorSource();
    public void setFontSource(String fontSource);
    public String getFontSource();
    public void setCustomStyle(String customStyle);
    public String getCustomStyle();
    /**
     * Scale is a float, unlike the other numeric settings.
     */
    public float getScale();
    public void setScale(float scale);
    public boolean isEnabled();
}
