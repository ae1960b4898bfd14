package oracle.opatchauto.oms;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * FmwHelper reads the domain registry of the session's home.
 */
public class FmwHelper
{
    /**
     * The location of the domain, in the home's domain-registry.xml, whose folder has the given
     * name.
     */
    public static String getDomainHome(String domainName)
    {
        File registry = new File(OPatchOMSEnv.getOracleHome(), "domain-registry.xml");
        try {
            NodeList domains = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(registry)
                    .getElementsByTagName("domain");
            for (int i = 0; i < domains.getLength(); i++) {
                String location = ((Element) domains.item(i)).getAttribute("location");
                // Only the last path element is compared, so of two domains in folders with the
                // same name, the first listed wins.
                if (new File(location).getName().equals(domainName)) {
                    return location;
                }
            }
        }
        catch (Exception e) {
            // A missing or unparsable registry ends here, with the cause's message.
            throw new RuntimeException("Unable to read the domain registry " + registry + ": " + e.getMessage());
        }
        // Reached only when the registry parses but no location ends in the name.
        throw new RuntimeException("The domain " + domainName + " is not in the domain registry " + registry);
    }
}
