/*
 * Builds an in-memory model of the Oracle_Management_Server distribution from an Oracle home
 * inventory. The constructor walks the installed distributions, records a core feature set
 * version, and collects EM plug-in feature sets with their components into a DistributionEntity.
 * The inventory utility it is given is kept for later product-directory lookups, which are made by
 * reflection. If no distribution with that name is installed, getDistributionEntity returns null.
 */
package oracle.oplan.oms.driver.jmx.oms;

import com.oracle.cie.gdr.external.Component;
import com.oracle.cie.gdr.external.Distribution;
import com.oracle.cie.gdr.external.FeatureSet;
import com.oracle.cie.gdr.external.InventoryException;
import com.oracle.cie.gdr.external.InventoryUtil;
import com.oracle.cie.gdr.external.OracleHomeInventory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.opatchauto.oms.OPatchOMSEnv;

public class NGOUIInventoryUtil
{
  private InventoryUtil util = null;
  /**
   * Stays null unless a distribution named Oracle_Management_Server is found; if several match,
   * each replaces the previous one, so the last one wins.
   */
  private DistributionEntity entity = null;

  private NGOUIInventoryUtil()
  {
  }

  protected NGOUIInventoryUtil(InventoryUtil util, String omsHome)
    throws InventoryException
  {
    // Makes sure only the first em_oms feature set overrides the core version.
    boolean coreOmsVersion = false;
    if (util == null) {
      throw new RuntimeException("The inventory object <com.oracle.cie.gdr.external.InventoryUtil> is <null>.");
    }

    this.util = util;

    OracleHomeInventory ohInv = NGOUIInventoryFactory.getOracleHomeInventory(omsHome);
    if (ohInv == null) {
      throw new RuntimeException("The inventory object <com.oracle.cie.gdr.external.OracleHomeInventory> is <null>.");
    }

    Collection distributions = ohInv.getInstalledDistributions();

    Iterator itr = distributions.iterator();

    while (itr.hasNext())
    {
      Distribution dist = (Distribution)itr.next();

      if (dist == null) {
        throw new RuntimeException("Distribution Entity object (that represents distribution-featureset-component relationships)  is <null>");
      }

      if (dist.getName().equals("Oracle_Management_Server"))
      {
        this.entity = new DistributionEntity(dist.getName(), dist.getVersion());
        // The core feature set first takes the distribution's version as a default, in case no
        // em_oms feature set follows.
        entity.setCoreFeatureSet(OPatchOMSEnv.getTopComp(), dist.getVersion());
        Collection fs = dist.getFeatureSets();
        Iterator fsItr = fs.iterator();

        while (fsItr.hasNext())
        {
          FeatureSet fset = (FeatureSet)fsItr.next();

          if (fset != null) {
            // The first "em_oms" feature set overrides the core version taken from the distribution
            if ((!coreOmsVersion) && (fset.getName().equals("em_oms"))) {
              entity.setCoreFeatureSet(OPatchOMSEnv.getTopComp(), fset.getVersion());
              coreOmsVersion = true;
            }

            String fsType = fset.getType();
            String fsSubType = fset.getSubType();

            // Feature sets without a type or subtype are skipped here, but they can still have set
            // the core version above.
            if ((fsType == null) || (fsSubType == null)) {
              continue;
            }

            // Keeps only feature sets of type "EM Plug-in" whose subtype is oms, agent or
            // discovery; for example, type EM Plug-in with subtype "db" is skipped.
            if ((!fsType.equals("EM Plug-in")) || 
              ((!fsSubType.equals("oms")) && (!fsSubType.equals("agent")) && 
              (!fsSubType.equals("discovery"))))
            {
              continue;
            }

            FeatureSetEntity fse = new FeatureSetEntity(fset.getName(), fset.getVersion());

            entity.addFeatureSet(fse);

            List comp = fset.getComponents();
            Iterator compItr = comp.iterator();

            while (compItr.hasNext())
            {
              Component component = (Component)compItr.next();

              ComponentEntity ce = new ComponentEntity(component.getName(), component.getVersion());

              fse.addComponent(ce);
            }
          }
        }
      }
    }
  }

  public DistributionEntity getDistributionEntity() {
    return this.entity;
  }

  public Set getProductDirectories(String compName, String compVersion, String symbolName)
    throws InventoryException
  {
    Class utilClass = this.util.getClass();
    Class[] paramTypes = { String.class, String.class, String.class };

    // The empty set is replaced by whatever the invoked method returns, so the caller gets that
    // result unchanged, even if it is null.
    Set dirs = new HashSet(0);
    try {
      // Looked up reflectively on the runtime class of the inventory utility
      Method method = utilClass.getMethod("getProductDirectories", paramTypes);
      dirs = (Set)method.invoke(this.util, new Object[] { compName, compVersion, symbolName });
    }
    catch (NoSuchMethodException e)
    {
      throw new RuntimeException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new RuntimeException(e);
    }
    catch (InvocationTargetException e) {
      // The exception thrown by the target method is wrapped one level deeper, inside this
      // InvocationTargetException, not as its direct cause.
      throw new RuntimeException(e);
    }

    return dirs;
  }
}
