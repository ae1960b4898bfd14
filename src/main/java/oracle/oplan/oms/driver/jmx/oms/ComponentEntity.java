package oracle.oplan.oms.driver.jmx.oms;

/**
 * A component of a feature set, by name and version.
 */
public class ComponentEntity
{
  private final String name;
  private final String version;

  /**
   * Both values are kept as given; nothing checks for null or empty.
   */
  public ComponentEntity(String name, String version)
  {
    this.name = name;
    this.version = version;
  }

  public String getName() {
    return this.name;
  }

  public String getVersion() {
    return this.version;
  }
}
