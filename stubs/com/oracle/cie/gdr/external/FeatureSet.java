package com.oracle.cie.gdr.external;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the installer inventory library (see InventoryUtil): an installed feature set.
 */
public class FeatureSet
{
  private final String name;
  private final String version;
  private final String type;
  private final String subType;
  final List<Component> components = new ArrayList<Component>();

  FeatureSet(String name, String version, String type, String subType)
  {
    this.name = name;
    this.version = version;
    this.type = type;
    this.subType = subType;
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }

  public String getType() {
    return type;
  }

  public String getSubType() {
    return subType;
  }

  public List<Component> getComponents() {
    return components;
  }
}
