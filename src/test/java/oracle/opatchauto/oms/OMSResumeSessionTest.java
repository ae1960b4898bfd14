/*
 * Runs OMSResumeSession against a temporary home. The home holds exec.txt, with one shell step per
 * line, and resume.properties, which points at exec.txt. The tests check that a failed step stops
 * the run and leaves a record of the finished steps and a failed status. A second run then picks
 * up from the failed step, and output saying FAILED counts as a failure even with exit code zero.
 */
package oracle.opatchauto.oms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OMSResumeSessionTest
{
    @TempDir
    Path home;

    /**
     * The session uses these passwords, and one step checks the sysman password it is given, so
     * they are set before every test.
     */
    @BeforeEach
    void passwords()
    {
        OPatchOMSEnv.setSysmanPwd("sysmanpw");
        OPatchOMSEnv.setSysPassword("syspw");
    }

    /**
     * Steps become lines of exec.txt in the order given. resume.properties names that file under
     * execution_txt and sets patch_loc to /stage/p1.
     */
    private void session(String... steps) throws Exception
    {
        Files.write(home.resolve("exec.txt"), java.util.List.of(steps));
        Files.writeString(home.resolve("resume.properties"),
                "execution_txt=" + home.resolve("exec.txt") + "\npatch_loc=/stage/p1\n");
    }

    private String read(String name) throws Exception
    {
        return Files.readString(home.resolve(name));
    }

    @Test
    void failedRunThenResumeRunsOnlyRemainingSteps() throws Exception
    {
        // The second step creates lock only when the line it reads from stdin equals sysmanpw, the
        // sysman password. The third step fails until the file fixed exists, so the first run
        // breaks there.
        session("echo /stage/p1 >> " + home.resolve("list.txt"),
                "read p; test \"$p\" = sysmanpw && touch " + home.resolve("lock") + " # NZDT_ACQUIRE_LOCK",
                "test -f " + home.resolve("fixed"),
                "touch " + home.resolve("done"));
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> new OMSResumeSession("resume", false).process(home.toString()));
        assertTrue(e.getMessage().contains("is failed to run"));
        assertEquals(1, OPatchOMSEnv.getOpatchExitCode());
        assertEquals("/stage/p1", read("list.txt"));
        assertTrue(Files.exists(home.resolve("lock")));
        // exec.txt_suc lists the steps that succeeded, and the failing third step is not among
        // them.
        assertFalse(read("exec.txt_suc").contains("fixed"));
        assertTrue(read("resume_status.json").contains("\"Failed\""));

        // The file list.txt is removed and the file fixed is created. If the resumed run reran the
        // first step, list.txt would come back, and the third step can now pass.
        Files.delete(home.resolve("list.txt"));
        Files.createFile(home.resolve("fixed"));
        new OMSResumeSession("resume", false).process(home.toString());
        assertTrue(Files.exists(home.resolve("done")));
        assertFalse(Files.exists(home.resolve("list.txt")));
        // After a successful resume, resume.properties is gone and the status file says
        // Successful.
        assertFalse(Files.exists(home.resolve("resume.properties")));
        assertTrue(read("resume_status.json").contains("\"Successful\""));
    }

    @Test
    void zeroExitWithFailedInOutputFails() throws Exception
    {
        // printf exits with 0, but its output contains FAILED. The session still stops there, so
        // the second step never creates done.
        session("printf 'step FAILED'", "touch " + home.resolve("done"));
        assertThrows(RuntimeException.class, () -> new OMSResumeSession("resume", false).process(home.toString()));
        assertFalse(Files.exists(home.resolve("done")));
    }

    @Test
    void helpPrintsResumeUsage()
    {
        // Output is captured in a buffer and System.out is restored in finally, so a failing call
        // can't leave later tests writing into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        System.setOut(new PrintStream(shown, true));
        try {
            new OMSResumeSession("resume", false).displayHelp("resume");
        }
        finally {
            System.setOut(out);
        }
        assertTrue(shown.toString().contains("Usage: resume -oh <home> [-silent] [-help]"));
    }
}
