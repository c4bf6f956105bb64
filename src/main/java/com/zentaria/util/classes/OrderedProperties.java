package com.zentaria.util.classes;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Properties;

/**
 * Properties whose keys enumerate in insertion order.
 */
public class OrderedProperties extends Properties
{
  private final Set<Object> keyOrder = new LinkedHashSet<>();

  @Override
  public synchronized Object put(Object key, Object value)
  {
    keyOrder.add(key);
    return super.put(key, value);
  }

  @Override
  public synchronized Object remove(Object key)
  {
    keyOrder.remove(key);
    return super.remove(key);
  }

  @Override
  public synchronized Enumeration<Object> keys()
  {
    return Collections.enumeration(new LinkedHashSet<>(keyOrder));
  }
}
