/*
 * Walks an execution graph depth first from a caller-supplied stack of start nodes, popping one
 * node at a time and pushing the targets of its outgoing edges in sorted order.
 * executeGraphByOrderingLinks runs each unvisited node's execute visitor on its own thread and
 * waits for it, recording failed visitors in the shared static queue q and the failed nodes on the
 * stack ns. restoreExecutedNode later pops ns and runs each node's restore visitor, collecting
 * restore failures in rq. getRemainSteps makes the same walk without executing anything, listing
 * the commands of leaf nodes that have not yet succeeded.
 */
package oracle.opatchauto.oms.executionframework;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraphUtil;
import oracle.opatchauto.oms.nodeframework.GenericEdge;
import oracle.opatchauto.oms.nodeframework.GenericNode;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * <code>GraphExecution.java</code> This class will process the AdjancyListGraph object
 * depending on which Visitor objects are set on the graph nodes, and navigates through
 * the graph order by the links attached to each and every graph node.
 */
public class GraphExecution
{
    /**
     * Shared by every call in the process and filled by execute failures. It is the same object
     * that executeGraphByOrderingLinks returns, so passing that result to printErrorNodesMessage
     * also empties it.
     */
    private static Queue<NodeExecuteVisitor> q; // stores all the errors that has occurred during execution

    /**
     * Filled by restoreExecutedNode when a restore visitor throws or its thread cannot be started
     * or joined; nothing in this class clears it.
     */
    private static Queue<NodeRestoreVisitor> rq; // stores all the errors that has occurred during restore

    /**
     * Pushed by the execute thread on failure, so restoreExecutedNode undoes failed nodes in
     * reverse order of failure: last failed, first restored.
     */
    private static Stack<GenericNode> ns; // stores the nodes whose execution failed

    private static int stepCount = 1;

    static {
        q = new LinkedList<NodeExecuteVisitor>();
        ns = new Stack<GenericNode>();
        rq = new LinkedList<NodeRestoreVisitor>();
    }

    /**
     * Empties only the execute-failure queue; ns and rq keep their contents. Because the
     * exitOnError check reads q's size, failures left from an earlier run stop the next traversal
     * after its first node unless this is called first.
     */
    public static void clearFailureQueue()
    {
        q.clear();
    }

    /**
     * Consumes the queue with poll, so it is empty afterwards. Entries that are not
     * OperationErrorHandler are dropped without output and do not advance the numbering, so two
     * handlers give blocks headed "Prerequsite Check 1." and "Prerequsite Check 2." followed by
     * their operation names.
     */
    public static void printErrorNodesMessage(Queue<NodeExecuteVisitor> queue)
    {
        if (queue != null && queue.size() != 0) {

            int count = 1;
            while (queue.peek() != null) {
                NodeExecuteVisitor nev = queue.poll();
                if (nev instanceof OperationErrorHandler) {
                    OperationErrorHandler oeh = (OperationErrorHandler) nev;
                    StringBuffer buff = new StringBuffer("Prerequsite Check ");
                    buff.append(count++);
                    buff.append(". ");
                    buff.append(oeh.getOperationName());
                    buff.append("\nError Message:\n");
                    buff.append("-------------------------------------------------------------------------------------------------");
                    // The leading CR LF makes the message start on its own indented line under the
                    // dashed rule once formatPreqErrorMsg rewrites each break character.
                    buff.append(formatPreqErrorMsg("\r\n" + oeh.getErrorMessage()));
                    buff.append("\n-------------------------------------------------------------------------------------------------");
                    OLogger.printlnOnLog(buff.toString());
                }
            }
        }
    }

    /**
     * Empties ns one node at a time from the top, running each restore visitor to completion
     * before the next pop. Nodes with no restore visitor are popped and skipped, and a restore
     * failure is queued in rq without stopping the loop.
     */
    public static void restoreExecutedNode()
    {
        if (ns == null || ns.empty()) {
            return;
        }
        while (true) {
            if (ns.empty()) {
                break;
            }
            GenericNode node = ns.pop();
            NodeRestoreVisitor nrv = node.getRestoreHandle();
            final Thread tmain = Thread.currentThread();
            if (nrv != null) {

                // Local thread class: the visit runs on its own thread, but the join below makes
                // the caller wait, so restores never overlap.
                class ApplyRestoreThread extends Thread
                {
                    private GenericNode rootNode;

                    private NodeRestoreVisitor nrv;

                    private Thread mainThread;

                    ApplyRestoreThread(GenericNode rootNode, NodeRestoreVisitor nrv, Thread mainThread)
                    {
                        this.rootNode = rootNode;
                        this.nrv = nrv;
                        this.mainThread = mainThread;
                    }

                    @Override
                    public void run()
                    {
                        try {
                            nrv.visit(rootNode, mainThread);
                            // On success the node is marked visited with Successful set to
                            // "false", so executeGraphByOrderingLinks will not run it again while
                            // getRemainSteps still treats it as not successful.
                            rootNode.setVisited();
                            rootNode.getAttributes().setAttribute("Successful", "false");
                        }
                        catch (Exception e) {
                            // Only visitors that extend OperationErrorHandler can carry the
                            // message and trace; any other visitor is queued without them.
                            if (nrv instanceof OperationErrorHandler) {
                                OperationErrorHandler oeh = (OperationErrorHandler) nrv;
                                oeh.setErrorMessage(e.getMessage());
                                oeh.setExceptionTrace(e);
                            }
                            rq.add(nrv);
                        }
                    }
                }

                ApplyRestoreThread t = new ApplyRestoreThread(node, nrv, tmain);
                try {
                    t.start();
                    t.join();

                }
                catch (Exception e) {
                    // If start or join throws, for example on an interrupt while waiting, the
                    // visitor is also counted as a restore failure.
                    rq.add(nrv);
                }
            }
        }
    }

    /**
     * Replaces every character in the range LF through CR (line feed, vertical tab, form feed,
     * carriage return) with a line break followed by four spaces. For example, "\r\nDisk full"
     * becomes "\n    \n    Disk full", because CR and LF are each replaced.
     */
    private static String formatPreqErrorMsg(String source)
    {
        if (source == null) {
            return source;
        }

        String reg = "[\n-\r]";
        Pattern p = Pattern.compile(reg);

        Matcher m = p.matcher(source);

        return m.replaceAll("\n    ");
    }

    /**
     * Lists the commands still to run, one per line, using the same depth-first walk as
     * executeGraphByOrderingLinks, but it only reads and marks node attributes and never runs a
     * visitor. It consumes s. It returns null for a null graph and an empty string for an empty
     * stack, and it throws if a null node is popped.
     */
    public static String getRemainSteps(OPatchPatch[] po, AdjacencyListGraph alg, Stack<GenericNode> s)
    {
        StringBuffer buff = new StringBuffer("");
        if (alg == null) {
            return null;
        }

        if (s == null || s.empty()) {
            OLogger.debug("Stack is empty, terminating graph execution.");
            return "";
        }

        while (!s.empty()) {
            GenericNode rootNode = s.pop();
            if (rootNode == null) {
                throw new RuntimeException("The node from stack of the Execution Graph is <null>.");
            }
            String succeed = (String) rootNode.getAttributes().getAttribute("Successful");
            // Nodes already marked Successful "true" add nothing, but the walk still descends
            // through their edges.
            if (succeed == null || !succeed.equals("true")) {
                String leaf = (String) rootNode.getAttributes().getAttribute("leafNode");
                String processed = (String) rootNode.getAttributes().getAttribute("processedRemain");
                String omsStatusCheckedRequired = (String) rootNode.getAttributes().getAttribute("omsStatusChecked");
                boolean continued = true;
                // A node flagged omsStatusChecked is left out while the OMS reports as up against
                // the repository. It is still marked processed below.
                if (omsStatusCheckedRequired != null && omsStatusCheckedRequired.equals("true")) {
                    if (BuildExecutionGraphUtil.isOMSUp(ProductDriverWrapper.getEMReposConnectionString(),
                            ProductDriverWrapper.getReposUsername(), ProductDriverWrapper.getReposPassword(),
                            OPatchOMSEnv.isStandBy()))
                        continued = false;
                }
                // The processedRemain check stops a leaf that can be reached by more than one path
                // from being listed twice.
                if (continued && leaf != null && leaf.equals("true")
                        && (processed == null || !processed.equals("true"))) {
                    String host = (String) rootNode.getAttributes().getAttribute("actOnHost");
                    // steps for other hosts are skipped entirely
                    if (!OPatchOMSEnv.isBitOnly() && !host.equals(OPatchOMSEnv.getLocalHost())) {
                        // This continue also bypasses the processedRemain mark and the pushing of
                        // the node's outgoing edges, so nothing below a node for another host is
                        // listed.
                        continue;
                    }
                    String command = (String) rootNode.getAttributes().getAttribute("command");
                    // Remote steps get the patch-copy command for po[0] appended, so a non-null po
                    // needs at least one element here.
                    if ("remote".equals(rootNode.getAttributes().getAttribute("local")) && po != null) {
                        command = command
                                + BuildExecutionGraphUtil.getCopyPatchCmdForAutomation(po[0].getCookedPatchID());
                    }
                    buff.append(command);
                    buff.append("\n");
                }
                rootNode.getAttributes().setAttribute("processedRemain", "true");
            }

            // find all the outgoing edges and push them into the stack
            Iterator<GenericEdge> itr = alg.getOutgoingEdges(rootNode);
            // The edges are gathered into a list and then into an array of exactly the list's
            // size; toArray fills and returns that array, so Arrays.sort orders geArr in place by
            // GenericEdge's natural ordering.
            ArrayList aList = new ArrayList();
            while (itr != null && itr.hasNext()) {
                GenericEdge ge = itr.next();
                aList.add(ge);
            }
            GenericEdge[] geArr = new GenericEdge[aList.size()];
            Arrays.sort(aList.toArray(geArr));

            // Pushing in reverse means the first edge in sorted order has its target popped and
            // visited first.
            for (int i = aList.size() - 1; i >= 0; i--) {
                GenericEdge ge = geArr[i];
                GenericNode gn = ge.getV1();
                s.push(gn);
            }
        }
        return buff.toString();
    }

    /**
     * Runs the graph depth first from the nodes in s, executing each unvisited node at most once
     * until it succeeds, and returns the static failure queue q. Each visitor runs on a separate
     * thread that is joined before the next pop, so execution is sequential. With exitOnError, the
     * first failure stops the walk and leaves the failed node on top of s. Otherwise every
     * reachable node is attempted, and failures accumulate in q and ns.
     */
    public static Queue<NodeExecuteVisitor> executeGraphByOrderingLinks(AdjacencyListGraph alg, Stack<GenericNode> s,
                                                                        boolean exitOnError,
                                                                        String logFile)
            throws Exception
    {
        GenericNode rootNode = null;
        NodeExecuteVisitor nev = null;
        Thread tmain = null;

        if (alg == null) {
            throw new Exception("The Graph object is <null>. Please provide a non-null graph object.");
        }

        if (s == null || s.empty()) {
            OLogger.debug("Stack is empty, terminating graph execution.");
            return q;
        }

        while (true) {
            if (s.empty()) {
                break;
            }
            rootNode = s.pop();
            if (rootNode == null) {
                throw new Exception("The node from stack of the Execution Graph is <null>.");
            }

            OLogger.disableConsoleOutput();
            OLogger.enableConsoleOutput();

            /*
             * if the node is not visited yet, run its execute visitor on a separate thread;
             * on failure the visitor is added to the failure queue
             */
            boolean visited = rootNode.isVisited();
            if (!visited) {
                OLogger.debug("Execute Node ---> " + rootNode.toString());
                nev = rootNode.getExecuteHandle();
                tmain = Thread.currentThread();
                if (nev != null) {

                    // Local thread class holding the node, the visitor, the calling thread and the
                    // log file. The calling thread is handed to the visitor, which, as the
                    // prerequisite visitors do, uses it to route its logging.
                    class ApplyExecuteThread extends Thread
                    {
                        private GenericNode rootNode;

                        private NodeExecuteVisitor nev;

                        private Thread mainThread;

                        private String logFile = "";

                        ApplyExecuteThread(GenericNode rootNode, NodeExecuteVisitor nev, Thread mainThread,
                                           String logFile)
                        {
                            this.rootNode = rootNode;
                            this.nev = nev;
                            this.mainThread = mainThread;
                            this.logFile = logFile;
                        }

                        @Override
                        public void run()
                        {
                            try {
                                // A null or empty logFile leaves the current log in place.
                                // Otherwise the log is reopened for this node and closed in
                                // finally, whether the visit passes or fails.
                                if (logFile != null && !logFile.equals("")) {
                                    OMSSessionHelper.reInitLogFile(logFile);
                                }
                                OPatchOMSEnv.setPatchApplicationState((String) rootNode.getAttributes().getAttribute(
                                        "patchingPhase"));
                                // This is set to "false" before the visit, so a visit that throws
                                // leaves the node marked unsuccessful, and getRemainSteps then
                                // lists it.
                                rootNode.getAttributes().setAttribute("Successful", "false");
                                nev.visit(rootNode, mainThread);
                                nev.setDone(true);
                                // Visited is set only after a successful visit, so a failed node
                                // can be executed again by a later call.
                                rootNode.setVisited();
                                rootNode.getAttributes().setAttribute("Successful", "true");
                            }
                            catch (Exception e) {
                                if (nev instanceof OperationErrorHandler) {
                                    OperationErrorHandler oeh = (OperationErrorHandler) nev;
                                    oeh.setErrorMessage(e.getMessage());
                                    oeh.setExceptionTrace(e);
                                }
                                // The failed node goes onto ns for restoreExecutedNode. The return
                                // ends the thread, and finally still closes the log.
                                q.add(nev);
                                ns.push(rootNode);
                                return;
                            }
                            finally {
                                if (logFile != null && !logFile.equals("")) {
                                    OMSSessionHelper.closeLogFile();
                                }
                            }
                        }
                    }

                    ApplyExecuteThread t = new ApplyExecuteThread(rootNode, nev, tmain, logFile);
                    try {
                        t.start();
                        // A failure to start or join, for example an interrupt while waiting, is
                        // fatal: the visitor is queued and the whole traversal aborts with a
                        // RuntimeException instead of returning q.
                        t.join();

                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        OLogger.printStackTrace(e);
                        q.add(nev);
                        throw new RuntimeException(e);
                    }
                }
                else {
                    // A node without an execute visitor counts as done at once, so the traversal
                    // passes through it to its children.
                    OLogger.debug("Node Execute Visitor is <null>. Set Visited & successful as 'true'");
                    rootNode.setVisited();
                    rootNode.getAttributes().setAttribute("Successful", "true");
                }
            }

            /* if exitOnError and q is not empty, pushback the rootNode and break the traversal */
            if (q != null && q.size() != 0 && exitOnError) {
                // Pushing the node back leaves it on top of s, so a later call with the same stack
                // starts from it.
                s.push(rootNode);
                break;
            }

            // find all the outgoing edges and push them into the stack
            Iterator<GenericEdge> itr = alg.getOutgoingEdges(rootNode);
            ArrayList aList = new ArrayList();
            while (itr != null && itr.hasNext()) {
                GenericEdge ge = itr.next();
                aList.add(ge);
            }
            GenericEdge[] geArr = new GenericEdge[aList.size()];
            Arrays.sort(aList.toArray(geArr));

            // Reverse push, so the first edge in sorted order is popped next, matching
            // getRemainSteps.
            for (int i = aList.size() - 1; i >= 0; i--) {
                GenericEdge ge = geArr[i];
                GenericNode gn = ge.getV1();
                s.push(gn);
            }
        }

        return q;
    }
}
