package oracle.opatchauto.oms.nodeframework;

/**
 * An edge of the execution graph, named, leading to the node v1.
 */
public class GenericEdge implements Comparable<GenericEdge>
{
    private final String name;

    private final GenericNode v1;

    public GenericEdge(String name, GenericNode v1)
    {
        this.name = name;
        this.v1 = v1;
    }

    public GenericNode getV1()
    {
        return v1;
    }

    @Override
    public int compareTo(GenericEdge other)
    {
        // Edges order by name alone, so two edges with one name compare equal whatever their
        // targets.
        return name.compareTo(other.name);
    }
}
