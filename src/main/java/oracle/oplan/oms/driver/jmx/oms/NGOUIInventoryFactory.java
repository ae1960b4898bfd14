package oracle.oplan.oms.driver.jmx.oms;

import com.oracle.cie.gdr.external.InventoryException;
import com.oracle.cie.gdr.external.InventoryUtil;
import com.oracle.cie.gdr.external.OracleHomeInventory;

/**
 * Reads the inventory of a home.
 */
public class NGOUIInventoryFactory
{
  /**
   * The home's inventory, or null when the home has none.
   */
  public static OracleHomeInventory getOracleHomeInventory(String omsHome)
    throws InventoryException
  {
    // A new InventoryUtil on each call.
    return new InventoryUtil(omsHome).getOracleHomeInventory();
  }

  public static NGOUIInventoryUtil getInventoryUtil(String omsHome)
    throws InventoryException
  {
    // Unlike getOracleHomeInventory, a home without an inventory ends in a RuntimeException here.
    return new NGOUIInventoryUtil(new InventoryUtil(omsHome), omsHome);
  }
}
