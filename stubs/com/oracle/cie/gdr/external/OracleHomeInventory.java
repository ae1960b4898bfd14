package com.oracle.cie.gdr.external;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the installer inventory library (see InventoryUtil): the distributions installed
 * in a home.
 */
public class OracleHomeInventory
{
  final List<Distribution> distributions = new ArrayList<Distribution>();

  public Collection<Distribution> getInstalledDistributions() {
    return distributions;
  }
}
