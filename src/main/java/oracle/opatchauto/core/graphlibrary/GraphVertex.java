package oracle.opatchauto.core.graphlibrary;

/**
 * A vertex of a graph, with its attributes.
 */
public interface GraphVertex
{
    /**
     * GenericNode returns its own object, so changes made through it stay with the node.
     */
    Attributes getAttributes();
}
