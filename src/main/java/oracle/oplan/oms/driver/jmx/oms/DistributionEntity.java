/*
 * Holds one distribution's name and version, its core feature set and its other feature sets in
 * the order they were added. Callers build it with the constructor, then call setCoreFeatureSet
 * and addFeatureSet.
 */
package oracle.oplan.oms.driver.jmx.oms;

import java.util.ArrayList;
import java.util.List;

/**
 * A distribution of a home, by name and version, with its core feature set and its plug-in
 * feature sets.
 */
public class DistributionEntity
{
  private final String name;
  private final String version;
  /**
   * Null until setCoreFeatureSet runs; a later call replaces the earlier core set with a new
   * entity.
   */
  private FeatureSetEntity coreFeatureSet;
  private final List<FeatureSetEntity> featureSets = new ArrayList<FeatureSetEntity>();

  public DistributionEntity(String name, String version)
  {
    this.name = name;
    this.version = version;
  }

  public void setCoreFeatureSet(String name, String version) {
    this.coreFeatureSet = new FeatureSetEntity(name, version);
  }

  public void addFeatureSet(FeatureSetEntity fse) {
    this.featureSets.add(fse);
  }

  public String getName() {
    return this.name;
  }

  public String getVersion() {
    return this.version;
  }

  public FeatureSetEntity getCoreFeatureSet() {
    return this.coreFeatureSet;
  }

  /**
   * Returns the field itself, not a copy, so changes the caller makes show up in this entity.
   */
  public List<FeatureSetEntity> getFeatureSets() {
    return this.featureSets;
  }
}
