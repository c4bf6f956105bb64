/*
 * Groups plain value types that describe plot styling. Enums cover texture wrapping, color legend
 * scaling and placement, and legend fill types. Small holder classes carry a graph color, line
 * style, marker, line legend layout, color legend values and a flagged string array. The holders
 * only store their constructor arguments in final fields, with no checks. Arrays are kept by
 * reference, so a caller that later changes its array changes the holder too.
 */
package com.zentaria.util.classes;

import com.zentaria.util.methods.RgbColor;

/** Container for plots styles.
 *
 */
public class PlotStyleDataContainer {
    public enum TextureWrapMode {
        ClampToEdge, MirroredRepeat, Repeat,
    }

    public enum ColorLegendMode {
        Linear, LinearSymmetric, Logarithmic,
    }

    public enum ColorLegendPosition {
        Bottom, Left, LeftDouble, Right, RightDouble, RightLeft,
    }

    public enum LegendType {
        Filled, FilledBlockBetween, FilledBlockBetweenOutside, FilledBlockCentered, None, Striped,
    }

    /**
     * All three fields are stored whatever the type is; nothing here ties index or color to a
     * particular type.
     */
    public static class GraphColor {
        public enum Type {
            Cycle, CycleReset, Color,
        }
        public final Type type;
        public final int index;
        public final RgbColor color;

        public GraphColor(final Type type, final int index, final RgbColor color) {
            this.type = type;
            this.index = index;
            this.color = color;
        }
    }

    /**
     * The index is stored for every type, with no check on its range.
     */
    public static class GraphLineStyle {
        public enum Type {
            None, Cycle, CycleReset, DashDot, Dashed, DashedUniform, Dotted, Solid
        }
        public final Type type;
        public final int index;

        public GraphLineStyle(final Type type, final int index) {
            this.type = type;
            this.index = index;
        }
    }

    public static class GraphMarker {
        public enum Type {
            None, Cycle, CycleReset, Asterisk, Circle, Diamond, HorizontalBar, Plus, Point, Square, Star, Triangle, VerticalBar
        }
        public final Type type;
        public final int index;

        public GraphMarker(final Type type, final int index) {
            this.type = type;
            this.index = index;
        }
    }

    /**
     * Margins and spacing are doubles and column and row counts are ints, none range-checked.
     */
    public static class LineLegendLayout {
        public enum Layout {
            Inside, OutsideRight, OutsideLeft, OutsideTop, OutsideBottom
        }
        public final Layout layout;
        public final double leftMargin;
        public final double topMargin;
        public final int columns;
        public final int rows;
        public final double spacing;

        public LineLegendLayout(final Layout layout, final double leftMargin, final double topMargin, final int columns, final int rows,
                final double spacing) {
            this.layout = layout;
            this.leftMargin = leftMargin;
            this.topMargin = topMargin;
            this.columns = columns;
            this.rows = rows;
            this.spacing = spacing;
        }
    }

    public static class ColorLegendData {
        public final double[] values;
        public final ColorLegendMode mode;

        /**
         * values is kept by reference and may be null; the mode is not checked against the values.
         */
        public ColorLegendData(final double[] values, final ColorLegendMode mode) {
            this.values = values;
            this.mode = mode;
        }
    }

    /**
     * Unlike the other holders, its fields are private behind getters, but getStrings still
     * returns the stored array itself.
     */
    public static class FlaggedStrings {
        private final boolean flag;
        private final String[] strings;

        public FlaggedStrings(final String[] strings, final boolean flag) {
            this.strings = strings;
            this.flag = flag;
        }

        public boolean getFlag() {
            return this.flag;
        }

        public String[] getStrings() {
            return this.strings;
        }
    }
}
