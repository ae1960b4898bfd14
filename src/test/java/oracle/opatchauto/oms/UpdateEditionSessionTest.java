/*
 * Checks how UpdateEditionSession records each OMS's previous and current edition in
 * em_oms_edition_info_e. The input is the file mw/edition in a home built by TestHome.
 */
package oracle.opatchauto.oms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateEditionSessionTest
{
    @TempDir
    Path home;

    /**
     * With null, no edition file is written, so the session runs with nothing newly staged.
     */
    private void run(String edition) throws Exception
    {
        if (edition != null) {
            Files.writeString(home.resolve("mw/edition"), edition + "\n");
        }
        new UpdateEditionSession("updateedition", false).process("pw");
    }

    @Test
    void firstRunInsertsThenNewEditionMovesCurrentToPrevious() throws Exception
    {
        TestHome.create(home, "EMGC_OMS1");
        run("ED_1");
        // A first run stores ora$base as the previous edition next to ED_1. The next assertion
        // shows the session deletes the edition file after reading it.
        assertEquals("EMGC_OMS1,ora$base,ED_1", TestHome.query(home, "select * from em_oms_edition_info_e"));
        assertFalse(Files.exists(home.resolve("mw/edition")));
        run("ED_2");
        // ED_2 moves ED_1 into the previous column. The run with no file that follows leaves the
        // row unchanged.
        assertEquals("EMGC_OMS1,ED_1,ED_2", TestHome.query(home, "select * from em_oms_edition_info_e"));
        run(null);
        assertEquals("EMGC_OMS1,ED_1,ED_2", TestHome.query(home, "select * from em_oms_edition_info_e"));
    }

    @Test
    void otherOmsWithoutEditionFileTakesFirstOmsEdition() throws Exception
    {
        TestHome.create(home, "EMGC_OMS1");
        run("ED_1");
        // The home now names EMGC_OMS2. With no edition file, that OMS gets the first OMS's
        // current edition ED_1, with ora$base as previous.
        TestHome.create(home, "EMGC_OMS2");
        run(null);
        assertEquals("EMGC_OMS1,ora$base,ED_1,EMGC_OMS2,ora$base,ED_1",
                TestHome.query(home, "select * from em_oms_edition_info_e order by oms_domain"));
    }

    @Test
    void homeWithoutOmsPropertiesIsLeftAlone() throws Exception
    {
        // Nothing is asserted here. The test passes as long as process returns both without
        // emgc.properties and without the OMS folder.
        TestHome.create(home, "EMGC_OMS2");
        Files.delete(home.resolve("inst/em/EMGC_OMS1/emgc.properties"));
        run(null);
        Files.delete(home.resolve("inst/em/EMGC_OMS1"));
        run(null);
    }
}
