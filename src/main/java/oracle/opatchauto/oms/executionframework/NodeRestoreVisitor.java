package oracle.opatchauto.oms.executionframework;

/**
 * Restores a node of the execution graph whose execution failed.
 */
public interface NodeRestoreVisitor
{
    /**
     * Takes the same node and thread arguments as NodeExecuteVisitor.visit.
     */
    void visit(Object node, Object thread);
}
