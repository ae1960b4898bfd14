/*
 * Holds named values of a vertex in a hash map: setting a name again replaces its value, and a
 * name never set reads as null.
 */
package oracle.opatchauto.core.graphlibrary;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values of a graph vertex.
 */
public class Attributes
{
    private final Map<String, Object> values = new HashMap<String, Object>();

    public Object getAttribute(String name)
    {
        return values.get(name);
    }

    public void setAttribute(String name, Object value)
    {
        values.put(name, value);
    }
}
