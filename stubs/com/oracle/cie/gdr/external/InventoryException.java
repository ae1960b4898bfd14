package com.oracle.cie.gdr.external;

/**
 * Stand-in for the installer inventory library (see InventoryUtil): a home's inventory that
 * cannot be read.
 */
public class InventoryException extends Exception
{
  public InventoryException(String msg)
  {
    super(msg);
  }
}
