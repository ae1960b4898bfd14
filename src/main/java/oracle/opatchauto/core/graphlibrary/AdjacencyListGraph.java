package oracle.opatchauto.core.graphlibrary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A directed graph kept as the list of edges leaving each vertex, in the order they were added.
 */
public class AdjacencyListGraph<V extends GraphVertex, E>
{
    private final Map<V, List<E>> outgoing = new HashMap<V, List<E>>();

    public void addEdge(V from, E edge)
    {
        // A vertex's list is created with its first edge, so a vertex with no outgoing edges has
        // no entry at all.
        outgoing.computeIfAbsent(from, v -> new ArrayList<E>()).add(edge);
    }

    /**
     * The edges leaving the vertex, or null when none does.
     */
    public Iterator<E> getOutgoingEdges(V vertex)
    {
        List<E> edges = outgoing.get(vertex);
        return edges == null ? null : edges.iterator();
    }
}
