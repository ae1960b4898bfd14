package com.oracle.cie.gdr.external;

/**
 * Stand-in for the installer inventory library (see InventoryUtil): an installed component.
 */
public class Component
{
  private final String name;
  private final String version;

  Component(String name, String version)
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
}
