/*
 * Reads an inventory.txt through the stub InventoryUtil and checks how NGOUIInventoryUtil maps it.
 * The core feature set, the plug-in feature sets with their components and the product directories
 * should all come through. A home without the file should be refused.
 */
package oracle.oplan.oms.driver.jmx.oms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NGOUIInventoryUtilTest
{
    @TempDir
    Path home;

    @Test
    void homeInventoryIsReadIntoEntity() throws Exception
    {
        // The file has one distribution and a feature set typed core. It has two feature sets
        // typed EM Plug-in, each followed by its component, and one typed Other. Two directory
        // records share component, version and symbol.
        Files.writeString(home.resolve("inventory.txt"), String.join("\n",
                "distribution|Oracle_Management_Server|13.5.0.0.0",
                "featureset|em_oms|13.5.0.0.7|core|oms",
                "featureset|db_plugin|13.5.1.0.0|EM Plug-in|oms",
                "component|db_oms|13.5.1.0.1",
                "featureset|fa_discovery|13.5.2.0.0|EM Plug-in|discovery",
                "component|fa_disc|13.5.2.0.0",
                "featureset|tools|1.0|Other|oms",
                "directory|db_oms|13.5.1.0.1|PLUGIN_HOME|/oh/plugins/db",
                "directory|db_oms|13.5.1.0.1|PLUGIN_HOME|/oh/plugins/db2"));
        NGOUIInventoryUtil util = NGOUIInventoryFactory.getInventoryUtil(home.toString());
        DistributionEntity entity = util.getDistributionEntity();
        // The core feature set is the one typed core, em_oms 13.5.0.0.7.
        assertEquals("13.5.0.0.7", entity.getCoreFeatureSet().getVersion());
        // Only the two EM Plug-in feature sets are listed, in file order. The core set is kept
        // separately and tools, typed Other, is left out.
        assertEquals(2, entity.getFeatureSets().size());
        assertEquals("db_plugin", entity.getFeatureSets().get(0).getName());
        assertEquals("db_oms", entity.getFeatureSets().get(0).getComponents().get(0).getName());
        assertEquals("fa_discovery", entity.getFeatureSets().get(1).getName());
        // The two directory records with the same component, version and symbol come back together
        // as one set of both paths.
        assertEquals(Set.of("/oh/plugins/db", "/oh/plugins/db2"),
                util.getProductDirectories("db_oms", "13.5.1.0.1", "PLUGIN_HOME"));
    }

    @Test
    void homeWithoutInventoryIsRefused()
    {
        // With no inventory.txt, the stub's getOracleHomeInventory returns null. getInventoryUtil
        // throws, and its message reports the OracleHomeInventory as null.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> NGOUIInventoryFactory.getInventoryUtil(home.toString()));
        assertTrue(e.getMessage().contains("OracleHomeInventory> is <null>"));
    }
}
