package com.oracle.cie.gdr.external;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the installer's home inventory library, which can't be had. It reads a home's
 * inventory from the plain file <home>/inventory.txt, one '|'-separated record a line ('#' starts
 * a comment):
 *   distribution|name|version
 *   featureset|name|version|type|subtype   (of the distribution above it)
 *   component|name|version                 (of the feature set above it)
 *   directory|component|version|symbol|path
 */
public class InventoryUtil
{
  private OracleHomeInventory inventory;
  private final Map<String, Set<String>> directories = new HashMap<String, Set<String>>();

  public InventoryUtil(String home) throws InventoryException
  {
    File file = new File(home, "inventory.txt");
    if (!file.exists()) {
      return;
    }
    inventory = new OracleHomeInventory();
    Distribution dist = null;
    FeatureSet fs = null;
    List<String> lines;
    try {
      lines = Files.readAllLines(file.toPath());
    }
    catch (IOException e) {
      throw new InventoryException("Unable to read " + file + ": " + e.getMessage());
    }
    for (String line : lines) {
      String[] f = line.split("\\|");
      try {
        if (line.isBlank() || line.startsWith("#")) {
          continue;
        } else if (f[0].equals("distribution")) {
          dist = new Distribution(f[1], f[2]);
          inventory.distributions.add(dist);
        } else if (f[0].equals("featureset")) {
          fs = new FeatureSet(f[1], f[2], f.length > 3 ? f[3] : null, f.length > 4 ? f[4] : null);
          dist.featureSets.add(fs);
        } else if (f[0].equals("component")) {
          fs.components.add(new Component(f[1], f[2]));
        } else if (f[0].equals("directory")) {
          directories.computeIfAbsent(f[1] + "|" + f[2] + "|" + f[3], k -> new HashSet<String>()).add(f[4]);
        } else {
          throw new IllegalArgumentException();
        }
      }
      catch (RuntimeException e) {
        throw new InventoryException("Malformed record in " + file + ": " + line);
      }
    }
  }

  /**
   * The home's inventory, or null when the home has no inventory file.
   */
  public OracleHomeInventory getOracleHomeInventory() {
    return inventory;
  }

  /**
   * The directories recorded for the component, version and symbol.
   */
  public Set<String> getProductDirectories(String compName, String compVersion, String symbolName) {
    return directories.getOrDefault(compName + "|" + compVersion + "|" + symbolName, new HashSet<String>());
  }
}
