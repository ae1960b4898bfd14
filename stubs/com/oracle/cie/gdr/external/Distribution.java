package com.oracle.cie.gdr.external;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the installer inventory library (see InventoryUtil): an installed distribution.
 */
public class Distribution
{
  private final String name;
  private final String version;
  final List<FeatureSet> featureSets = new ArrayList<FeatureSet>();

  Distribution(String name, String version)
  {
    this.name = name;
    this.version = version;
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }

  public Collection<FeatureSet> getFeatureSets() {
    return featureSets;
  }
}
