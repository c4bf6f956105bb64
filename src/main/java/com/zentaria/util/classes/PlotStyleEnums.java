package com.zentaria.util.classes;

/**
 * Holds enums only; reordering constants changes their ordinal() values and the order values()
 * returns.
 */
public class PlotStyleEnums {
    
    /** Defines various ways a color range (blend) can be handled. */
    public enum ColorLegendMode {
        
        Linear,
        
        LinearSymmetric,
        
        Logarithmic;
        
    }
    
    /** Defines the legend appearance. */
    public enum LegendType {
        
        Filled,
        
        FilledBlockBetween,
        
        FilledBlockBetweenOutside,
        
        FilledBlockCentered,
        
        None,
        
        Striped;
        
    }
    
}
