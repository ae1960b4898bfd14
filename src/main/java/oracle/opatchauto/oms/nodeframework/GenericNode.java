/*
 * A vertex of the execution graph that carries a name, its own attribute map, and the visitors
 * that run it and undo it. The visited flag only goes from false to true, and toString gives the
 * name.
 */
package oracle.opatchauto.oms.nodeframework;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.NodeRestoreVisitor;

/**
 * A node of the execution graph: its visitors run and restore it.
 */
public class GenericNode implements GraphVertex
{
    private final String name;

    /**
     * Each node gets its own empty map, created with the node.
     */
    private final Attributes attributes = new Attributes();

    private final NodeExecuteVisitor executeHandle;

    private final NodeRestoreVisitor restoreHandle;

    private boolean visited = false;

    public GenericNode(String name, NodeExecuteVisitor executeHandle, NodeRestoreVisitor restoreHandle)
    {
        this.name = name;
        this.executeHandle = executeHandle;
        this.restoreHandle = restoreHandle;
    }

    @Override
    public Attributes getAttributes()
    {
        return attributes;
    }

    public NodeExecuteVisitor getExecuteHandle()
    {
        return executeHandle;
    }

    public NodeRestoreVisitor getRestoreHandle()
    {
        return restoreHandle;
    }

    public boolean isVisited()
    {
        return visited;
    }

    public void setVisited()
    {
        visited = true;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
