/*
 * Runs GraphExecution on a star graph, where a root links to leaf nodes whose visitors record into
 * ran. The tests check that a failing leaf stops the run when exitOnError is true, and that the
 * failure is queued, printed to the log and restored. They also check which commands
 * getRemainSteps lists, and that the run goes on past the failure when exitOnError is false.
 */
package oracle.opatchauto.oms.executionframework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.nodeframework.GenericEdge;
import oracle.opatchauto.oms.nodeframework.GenericNode;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GraphExecutionTest
{
    /**
     * Static, because the visitors are separate objects. It records every execute and restore
     * visit in call order, and reset clears it.
     */
    static final List<String> ran = new ArrayList<String>();

    /**
     * Used both as the execute visitor and as the restore visitor. It records its operation name
     * before throwing, so a failing step still shows up in ran.
     */
    static class Step extends OperationErrorHandler implements NodeExecuteVisitor, NodeRestoreVisitor
    {
        private final boolean fail;

        Step(String name, boolean fail)
        {
            super(name);
            this.fail = fail;
        }

        @Override
        public void visit(Object node, Object thread)
        {
            ran.add(getOperationName());
            if (fail) {
                throw new RuntimeException(getOperationName() + " broke");
            }
        }
    }

    AdjacencyListGraph<GenericNode, GenericEdge> graph = new AdjacencyListGraph<GenericNode, GenericEdge>();

    GenericNode root = new GenericNode("root", null, null);

    /**
     * Each leaf gets a Step that runs under its own name and a restore Step named "restore
     * <name>". It also gets the command, host and local/remote attributes that getRemainSteps
     * reads. Each call adds an edge from root.
     */
    GenericNode leaf(String name, boolean fail, String host, String local)
    {
        Step step = new Step(name, fail);
        GenericNode node = new GenericNode(name, step, new Step("restore " + name, false));
        node.getAttributes().setAttribute("leafNode", "true");
        node.getAttributes().setAttribute("command", "run " + name);
        node.getAttributes().setAttribute("actOnHost", host);
        node.getAttributes().setAttribute("local", local);
        graph.addEdge(root, new GenericEdge("edge " + name, node));
        return node;
    }

    /**
     * Builds a new stack for each call, holding only the root where the walk starts.
     */
    Stack<GenericNode> start()
    {
        Stack<GenericNode> s = new Stack<GenericNode>();
        s.push(root);
        return s;
    }

    /**
     * The failure queue is reached through static GraphExecution methods, so it is emptied before
     * each test. Otherwise failures from one test would count in the next.
     */
    @BeforeEach
    void reset()
    {
        ran.clear();
        GraphExecution.clearFailureQueue();
    }

    @Test
    void failingNodeStopsRunIsRestoredAndRemains(@TempDir Path home) throws Exception
    {
        // The logger is set up in the temporary home, and the log path it returns is read later to
        // check the printed errors.
        String log = OPatchAutoLogger.initOPatchAutoLogger(home.toString(), "graph", null, false);
        String here = OPatchOMSEnv.getLocalHost();
        // There are four leaves. b and d run locally on this host, a is remote and fails, and c is
        // local but aimed at another host.
        leaf("b", false, here, "local");
        leaf("a", true, here, "remote");
        leaf("c", false, "elsewhere", "local");
        leaf("d", false, here, "local");

        // With exitOnError true, a runs and fails, and no other leaf runs. The returned queue
        // holds that one failed visitor.
        Queue<NodeExecuteVisitor> q = GraphExecution.executeGraphByOrderingLinks(graph, start(), true, null);
        assertEquals(List.of("a"), ran);
        assertEquals("true", root.getAttributes().getAttribute("Successful"));
        assertEquals(1, q.size());

        // The log shows each queued failure numbered from 1 with its exception message, here "1.
        // a" and "a broke".
        GraphExecution.printErrorNodesMessage(q);
        String printed = Files.readString(Path.of(log));
        assertTrue(printed.contains("1. a") && printed.contains("a broke"), printed);

        // Restoring runs a's restore visitor, which adds the second entry to ran.
        GraphExecution.restoreExecutedNode();
        assertEquals("restore a", ran.get(1));

        // The expected text shows each command that is left for this host, one per line. a's
        // command is followed by copying patch p1 from this host, because a is remote. c is left
        // out because its host is elsewhere.
        String remain = GraphExecution.getRemainSteps(new OPatchPatch[] { new OPatchPatch("p1") }, graph, start());
        assertEquals("run a && scp -r " + here + ":p1 .\nrun b\nrun d\n", remain);
    }

    @Test
    void withoutExitOnErrorRunGoesPastFailure() throws Exception
    {
        leaf("a", true, "h", "local");
        leaf("b", false, "h", "local");
        // With exitOnError false, b still runs after a fails, and the queue still holds a's single
        // failure.
        assertEquals(1, GraphExecution.executeGraphByOrderingLinks(graph, start(), false, null).size());
        assertEquals(List.of("a", "b"), ran);
    }
}
