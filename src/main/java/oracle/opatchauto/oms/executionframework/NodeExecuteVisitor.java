package oracle.opatchauto.oms.executionframework;

/**
 * Runs a node of the execution graph: visit(node, thread that runs the graph).
 */
public interface NodeExecuteVisitor
{
    /**
     * Node and thread are untyped; each implementation decides what it accepts.
     */
    void visit(Object node, Object thread);

    void setDone(boolean done);
}
