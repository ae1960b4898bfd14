/*
 * Checks option validation. CmdLineOptionsManager is tested against the options allowed for the
 * session type set in OPatchOMSEnv. SessionOptionsInfo is tested on its combination and
 * mutual-exclusion rules, built from raw option lists.
 */
package oracle.opatchauto.oms.cmdlineparser;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import oracle.opatchauto.oms.OPatchOMSEnv;

import org.junit.jupiter.api.Test;

class CmdLineOptionsManagerTest
{
    @Test
    void sessionOptionsAreCheckedAgainstTheXml()
    {
        CmdLineOptionsManager manager = new CmdLineOptionsManager();
        // The allowed options depend on the session type, so the type is set before each check.
        // For resume, -silent and -oh pass, and the error for an unknown option names it.
        OPatchOMSEnv.setSessionType("resume");
        assertDoesNotThrow(() -> manager.checkOptions(new String[] { "-silent", "-oh" }));
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> manager.checkOptions(new String[] { "-oh", "-bogus" }));
        assertTrue(e.getMessage().contains("-bogus"));
        OPatchOMSEnv.setSessionType("updateedition");
        // Under updateedition, -silent alone is refused.
        assertThrows(RuntimeException.class, () -> manager.checkOptions(new String[] { "-silent" }));
    }

    @Test
    void combinationAndExclusiveRules()
    {
        // Uses raw lists: the allowed options first, then a list holding the pair {-a,-b}, then
        // one holding {-b,-c}.
        ArrayList[] lists = { new ArrayList(List.of("-a", "-b", "-c")), new ArrayList(), new ArrayList() };
        lists[1].add(new String[] { "-a", "-b" });
        lists[2].add(new String[] { "-b", "-c" });
        SessionOptionsInfo info = new SessionOptionsInfo(lists);
        // Both {-a,-b} and the single -b count as combinations, but -a with -c does not. Further
        // down, -a with -c is reported as exclusive, while -c with -b is not.
        assertTrue(info.containsCombinationOptions(new String[] { "-a", "-b" }));
        assertTrue(info.containsCombinationOptions(new String[] { "-b" }));
        assertFalse(info.containsCombinationOptions(new String[] { "-a", "-c" }));
        assertTrue(info.containsMutuallyExclusiveOptions(new String[] { "-a", "-c" }));
        assertFalse(info.containsMutuallyExclusiveOptions(new String[] { "-c", "-b" }));
    }
}
