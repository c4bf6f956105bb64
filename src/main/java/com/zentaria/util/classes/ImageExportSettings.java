package com.zentaria.util.classes;

import com.zentaria.util.interfaces.DisplaySettings;
import com.zentaria.util.methods.CsColor;
import com.zentaria.util.methods.CsColorTheme;

/**
 * The {@code ImageExportSettings} class stores content dimensions and defines parameter access methods
 * for image formatting.
 * <p>
 * Although the scope of this class is not restricted to the following list, examples of use are:
 * <ul>
 * <li>accumulate settings from graphical components and result features</li>
 * <li>distribute settings to image exporters</li>
 * </ul>
 * Content dimensions specify objects inside the exported image with exact sizes.
 */
public class ImageExportSettings implements DisplaySettings
{
    /**           Pixel width of the content element. */protected int width = -1;
    /**           Pixel height of the content element. */  protected int height = -1;
    /**           Width of the content element in centimeters. */  protected double widthCm = -1.0;
    /**          Height of the content element in centimeters. */  protected double heightCm = -1.0;
    
    /**          Size unit. */  private String unit = "px";

    /**          Resolution in dots per inch. */  protected int resolution = -1;
    
    /**          View x position. */  protected int viewX = -1;
    /**          View y position. */  protected int viewY = -1;
    
    /**          Scale of the content element. */  protected float scale = 1.0f;

    /**           Flag to export with frame visible. */  protected boolean frameVisible = true;
    /**           Flag to export with grid visible. */  protected boolean gridVisible = true;
    /**           Flag to export with legend visible. */  protected boolean legendVisible = true;
    /**           Flag to export with title visible. */  protected boolean titleVisible = true;
    /**           Flag to export with labels visible. */  protected boolean labelVisible = true;

    /**           Flag to export embedded. */
    protected boolean embedded = false;
    /**           Flag to export anti-aliased. */  protected boolean antialias = true;

    /**           Color theme for content. */  protected CsColorTheme theme;
    /**           Name of the color theme. */  protected String themeName = "globaltheme";
    
    /**           Quality. */  protected int quality = FontSpec.getDefaultSize();
    
    /**           Colors for content. */  protected CsColor[] colors = new CsColor[]{ CsColor.WHITE, CsColor.WHITE };
    
    /**           Plot window x label string. */  protected String xLabel;
    /**           Plot window y label string. */  protected String yLabel;
    
    /**          Zoom mode. */  protected String zoomMode = "nozooming";
    /**          Plot window rotation. */  protected int rotation = 0;
    
    /**          Flag to control autoscaling. */  protected boolean autoScale = false;
    
    /**          Source size. */  protected String sizeSource = "fromview";
    /**          Watermark. */  protected String watermark = "off";

    /**          Source color. */  protected String colorSource = "fromview";
    /**          Source font. */  protected String fontSource = "fromview";
    
    /**          Custom style. */  
    protected String customStyle = null;
    
    /**         Enabled flag. **/   protected boolean enabled = true;
    /**
     * Store export size and pre-calculate size in centimeters.
     * @param w Pixel width of the content element
     * @param h Pixel height of the content element
     * @param dpi Pixel resolution or Dots per Inch (DPI) for image
     */
    public ImageExportSettings(int w, int h, int dpi)
    {
        // Zero dpi is rejected too, which also guards the division below. Zero width or height is
        // allowed.
        if (dpi<=0) {
            throw new IllegalArgumentException("The image resolution cannot be negative.");
        }
        if (w<0) {
            throw new IllegalArgumentException("The image width cannot be negative.");
        }
        if (h<0) {
            throw new IllegalArgumentException("The image height cannot be negative.");
        }
        // Fields start at -1 as an unset marker. This constructor replaces size and resolution;
        // the view position stays -1 until setView.
        resolution = dpi;
        width = w;
        height = h;
        // Centimeters are derived once here. Example: 1200 px at 300 dpi is 4 in, or 10.16 cm.
        double widthInInches = w / ((double) dpi);
        double heightInInches = h / ((double) dpi);
        widthCm = widthInInches * 2.54;
        heightCm = heightInInches * 2.54;
    }

    /** {@inheritDoc} */
    @Override
    public int getWidth()
    {
        // Returns the constructor value; this class has no setter for size or resolution.
        return width;
    }

    /** {@inheritDoc} */
    @Override
    public int getHeight()
    {
        return height;
    }
    
    /** {@inheritDoc} */
    @Override
    public double getWidthCm()
    {
        return widthCm;
    }
    
    /** {@inheritDoc} */
    @Override
    public double getHeightCm()
    {
        return heightCm;
    }
    
    /** {@inheritDoc} */
    @Override
    public int getResolution()
    {
        return resolution;
    }

    /** {@inheritDoc} */
    @Override
    public void setUnit(String unit) {
       // Changing the unit does not convert the stored sizes.
       this.unit = unit;
    }
    
    /** {@inheritDoc} */
    @Override
    public String getUnit() {
       return this.unit;
    }  
    
    /** {@inheritDoc} */ 
    @Override
    public void setView(int x, int y)
    {
        viewY = y;
        viewX = x;
    }
   
    /** {@inheritDoc} */
    @Override
    public int getViewX()
    {
        // -1 means setView was never called.
        return viewX;
    }
  
    /** {@inheritDoc} */
    @Override
    public int getViewY()
    {
        return viewY;
    }
 
    /** {@inheritDoc} */
    @Override
    public void setFrameVisible(boolean onOff)
    {
       frameVisible = onOff;
    }
   
    /** {@inheritDoc} */
    @Override
    public boolean isFrameVisible()
    {
        return frameVisible;
    }
    
    /** {@inheritDoc} */
    @Override
    public void setGridVisible(boolean onOff)
    {
       gridVisible = onOff;
    }
   
    /** {@inheritDoc} */
    @Override
    public boolean isGridVisible()
    {
        return gridVisible;
    }
    
    /** {@inheritDoc} */
    @Override
    public void setLegendVisible(boolean onOff)
    {
       legendVisible = onOff;
    }
   
    /** {@inheritDoc} */
    @Override
    public boolean isLegendVisible()
    {
        return legendVisible;
    }
    
    /** {@inheritDoc} */
    @Override
    public void setTitleVisible(boolean onOff)
    {
       titleVisible = onOff;
    }
   
    /** {@inheritDoc} */
    @Override
    public boolean isTitleVisible()
    {
        return titleVisible;
    }
    
    /** {@inheritDoc} */
    @Override
    public void setLabelVisible(boolean onOff)
    {
       labelVisible = onOff;
    }
   
    /** {@inheritDoc} */
    @Override
    public boolean isLabelVisible()
    {
        return labelVisible;
    }
    
    /** {@inheritDoc} */ 
    @Override
    public void setQuality(int quality)
    {   
        // Stored as given, with no range check here.
        this.quality = quality;
    }
   
    /** {@inheritDoc} */
    @Override
    public int getQuality()
    {   
        return quality;
    }
    
    /** {@inheritDoc} */
    @Override
    public void setAntialias(boolean onOff)
    {   
        antialias = onOff;
    }
   
    /** {@inheritDoc} */
    @Override
    public boolean isAntialias()
    {   
        return antialias;
    }
    
    /** {@inheritDoc} */
    @Override
    public void setEmbedded(boolean onOff)
    {
        embedded = onOff;
    }
   
    /** {@inheritDoc} */
    @Override
    public boolean isEmbedded()
    {
        return embedded;
    }
        
    /** {@inheritDoc} */
    @Override
    public void setTheme(CsColorTheme theme)
    {   
        // theme must not be null, because its name is read next.
        this.theme = theme;
        // update theme name
        this.themeName = theme.getName();

    }
    
    /** {@inheritDoc} */
    @Override
    public CsColorTheme getTheme()
    {
        return theme;
    }
    
    /** {@inheritDoc} */
    @Override
    public void setThemeName(String theme)
    {
        // Changes only the name. The theme object stays as it was, so the two can disagree.
        themeName = theme;
    }
    
    /** {@inheritDoc} */
    @Override
    public String getThemeName()
    {       
        return themeName;
    }
    
    /** {@inheritDoc} */ 
    @Override
    public void setColors(CsColor color1, CsColor color2)
    {   
        // Replaces the array rather than writing into the old one.
        colors = new CsColor[]{ color1, color2 };
    }
    
    /** {@inheritDoc} */
    @Override
    public CsColor[] getColors()
    {
        // Returns the stored array itself, so writes to it change these settings.
        return colors;
    }
    
    /** {@inheritDoc} */
    @Override
    public void setXLabel(String xLabel)
    {
        this.xLabel = xLabel;
    }
    
    /** {@inheritDoc} */
    @Override
    public String getXLabel()
    {
        return xLabel;
    }
    
    /** {@inheritDoc} */
    @Override
    public void setYLabel(String yLabel)
    {
        this.yLabel = yLabel;
    }
    
    /** {@inheritDoc} */
    @Override
    public String getYLabel()
    {
        return yLabel;
    }
    
    /** {@inheritDoc} */
    @Override
    public void setZoomMode(String zoomMode)
    {
        this.zoomMode = zoomMode;
    }
    
    /** {@inheritDoc} */
    @Override
    public String getZoomMode()
    {
        return zoomMode;
    }
    
    /** {@inheritDoc} */
    @Override
    public void setRotation(int rotation)
    {
        this.rotation = rotation;
    }
    
    /** {@inheritDoc} */
    @Override
    public int getRotation()
    {
        return rotation;
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean isZoomExtents()
    {
        // Exact, case-sensitive match. A null zoom mode gives false.
        return "zoomextents".equals(zoomMode);
    }
    
    /** {@inheritDoc} */
    @Override
    public void setAutoScale(boolean autoScale)
    {
        this.autoScale = autoScale;
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean isAutoScale()
    {
        return autoScale;
    }
    
    /** {@inheritDoc} */
    @Override
    public void setSizeSource(String sizeSource)
    {
        this.sizeSource = sizeSource;
    }
    
    /** {@inheritDoc} */
    @Override
    public String getSizeSource()
    {
        return sizeSource;
    }
        
    /** {@inheritDoc} */
    @Override
    public void setWatermark(String watermark)
    {
        this.watermark = watermark;
    }
    
    /** {@inheritDoc} */
    @Override
    public String getWatermark()
    {
        return watermark;
    }

    /** {@inheritDoc} */
    @Override
    public void setColorSource(String colorSource)
    {
        this.colorSource = colorSource;
    }
    
    /** {@inheritDoc} */
    @Override
    public String getColorSource()
    {
        return colorSource;
    }

    /** {@inheritDoc} */
    @Override
    public void setFontSource(String fontSource)
    {
        this.fontSource = fontSource;
    }
    
    /** {@inheritDoc} */
    @Override
    public String getFontSource()
    {
        return fontSource;
    }
    
    /** {@inheritDoc} */
    @Override
    public void setCustomStyle(String customStyle)
    {
        this.customStyle = customStyle;
    }
    
    /** {@inheritDoc} */
    @Override
    public String getCustomStyle()
    {
        return customStyle;
    }

    /** {@inheritDoc} */
    @Override
    public float getScale()
    {
        return scale;
    }

    /** {@inheritDoc} */
    @Override
    public void setScale(float scale)
    {
        // Stored without validation; the default is 1.0.
        this.scale = scale;
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean isEnabled() {
        // No setter exists here, so it stays true unless a subclass changes the protected field.
        return enabled;
    }
}
