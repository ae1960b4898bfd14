/*
 * Runs ProceduresPrerequisite and SwlibPrerequisite against an H2 repository from TestHome. Rows
 * are seeded through a direct connection, and each check is expected to pass or throw. A check
 * gets its repository details and job filters from the attributes of a single node.
 */
package oracle.opatchauto.oms.executionframework.artifactprereq;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;

import oracle.opatchauto.oms.TestHome;
import oracle.opatchauto.oms.nodeframework.GenericNode;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrerequisitesTest
{
    @TempDir
    Path home;

    /**
     * Opened by TestHome.repository for each test; sql() uses it to seed the tables the checks
     * query.
     */
    Connection repo;

    /**
     * Carries the connection string, user and password set before each test. For the procedures
     * check, it also carries the job type and version.
     */
    GenericNode node = new GenericNode("check", null, null);

    @BeforeEach
    void repository() throws Exception
    {
        // The home and logger come first, because the checks write their logs under the logger's
        // log directory, which log() reads. The node's connection string is the bare repo path,
        // without the thin prefix.
        TestHome.create(home, "EMGC_OMS1");
        OPatchAutoLogger.initOPatchAutoLogger(home.toString(), "SystemPatch", null, true);
        repo = TestHome.repository(home);
        node.getAttributes().setAttribute("connectionString", home.resolve("repo").toString());
        node.getAttributes().setAttribute("username", "sysman");
        node.getAttributes().setAttribute("reposkey", "pw");
    }

    /**
     * Runs the statements in order on one Statement; the first one that fails throws and stops the
     * rest.
     */
    void sql(String... statements) throws Exception
    {
        try (Statement st = repo.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    /** The newest log file of the check. */
    String log(String name) throws Exception
    {
        // Picks the last matching file in name order. get() throws NoSuchElementException when no
        // file starts with the prefix.
        try (var files = Files.list(OPatchAutoLogger.getLogDir().toPath())) {
            return Files.readString(
                    files.filter(p -> p.getFileName().toString().startsWith(name)).sorted().reduce((p, q) -> q).get());
        }
    }

    @Test
    void runningProcedureOfJobTypeFailsCheck() throws Exception
    {
        node.getAttributes().setAttribute("jobType", "PatchJob");
        node.getAttributes().setAttribute("majorVersion", "1");
        node.getAttributes().setAttribute("minorVersion", "0");
        // Links job DEPLOY_1 owned by ADMIN, through job type t1 (PatchJob 1.0), to execution e1
        // and one state row for e1. The check's job type and version match t1.
        sql("insert into mgmt_job values ('j1', 'DEPLOY_1', 'ADMIN')",
            "insert into mgmt_job_type_info values ('t1', 'PatchJob', 1, 0)",
            "insert into mgmt_job_exec_summary values ('j1', 't1', 'e1')",
            "insert into em_paf_executions values ('e1', null)",
            "insert into em_paf_states values ('e1', 0, 5)");
        ProceduresPrerequisite check = new ProceduresPrerequisite();
        assertDoesNotThrow(() -> check.visit(node, Thread.currentThread()));

        // Changing the state's status from 0 to 1 makes the same job fail the check. The check's
        // log then names the job and its owner.
        sql("update em_paf_states set status = 1");
        assertThrows(RuntimeException.class, () -> check.visit(node, Thread.currentThread()));
        assertTrue(log("Procedures_Prerequisite").contains("DP Instance = DEPLOY_1, Owner = ADMIN"));
    }

    @Test
    void swlibNeedsWritableOmsLocationHoldingFiles() throws Exception
    {
        Path swlib = Files.createDirectories(home.resolve("swlib"));
        // Registers the OMS storage plugin as not read-only, with one OMS location at the empty
        // swlib folder.
        sql("insert into em_swlib_storage_plugins values ('oms', 'oracle.sysman.swlib.impl.storage.plugin.OMSStoragePluginImpl', 0)",
            "insert into em_swlib_oms_locations values ('loc', '" + swlib + "', 0, 0)");
        SwlibPrerequisite check = new SwlibPrerequisite();
        // An empty location fails the check; after one file is written there, the check passes.
        assertThrows(RuntimeException.class, () -> check.visit(node, Thread.currentThread()));

        Files.writeString(swlib.resolve("entity"), "x");
        assertDoesNotThrow(() -> check.visit(node, Thread.currentThread()));

        // Marking the plugin read-only fails the check again, with a message saying "not
        // configured".
        sql("update em_swlib_storage_plugins set is_read_only = 1");
        RuntimeException e = assertThrows(RuntimeException.class, () -> check.visit(node, Thread.currentThread()));
        assertTrue(e.getMessage().contains("not configured"));
    }
}
