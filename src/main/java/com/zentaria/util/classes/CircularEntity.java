/*
 * Holds a circle's center, radius and optional axis, turning an empty coordinate array into null
 * so toString can tell a spatial entity with a center from a planar one that has only a radius.
 */
package com.zentaria.util.classes;

import java.util.Arrays;

public class CircularEntity
{
  private final double[] center;
  private final double radius;
  private final double[] axis;

  public CircularEntity(double[] center, double radius, double[] axis)
  {
    // Both arrays must be non-null because their length is read here, and they are kept by
    // reference, not copied.
    this.center = ((center.length > 0) ? center : null);
    this.radius = radius;
    this.axis = ((axis.length > 0) ? axis : null);
  }

  public double[] getCenter() {
    return this.center;
  }

  public double getRadius() {
    return this.radius;
  }

  public double[] getAxis() {
    return this.axis;
  }

  public String toString() {
    if (this.center != null) {
      StringBuilder sb = new StringBuilder();
      sb.append("Center: ").append(Arrays.toString(this.center)).append(", radius: ").append(this.radius);
      if (this.axis != null) {
        sb.append(", axis: ").append(Arrays.toString(this.axis)).append(".");
      }
      else {
        sb.append(".");
      }

      return sb.toString();
    }

    return new StringBuilder().append("Radius: ").append(this.radius).append(" (planar entity)").toString();
  }
}
