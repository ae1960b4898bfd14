/*
 * Holds a feature set's name and version, and the components added to it in insertion order;
 * adding the same component twice keeps both entries.
 */
package oracle.oplan.oms.driver.jmx.oms;

import java.util.ArrayList;
import java.util.List;

/**
 * A feature set of a distribution, by name and version, with its components.
 */
public class FeatureSetEntity
{
  private final String name;
  private final String version;
  private final List<ComponentEntity> components = new ArrayList<ComponentEntity>();

  public FeatureSetEntity(String name, String version)
  {
    this.name = name;
    this.version = version;
  }

  public void addComponent(ComponentEntity ce) {
    this.components.add(ce);
  }

  public String getName() {
    return this.name;
  }

  public String getVersion() {
    return this.version;
  }

  /**
   * Returns the field itself, so callers can change the components in place.
   */
  public List<ComponentEntity> getComponents() {
    return this.components;
  }
}
