/*
 * Picks the session from the first argument, records the options and home in OPatchOMSEnv, and
 * runs the session, ending the process with the exit code kept there. Any RuntimeException along
 * the way is printed and sets the exit code to 1.
 */
package oracle.opatchauto.oms;

import java.util.ArrayList;
import java.util.List;

import oracle.opatchauto.oms.cmdlineparser.CmdLineOptionsManager;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * The command line: <session> [options], the session being resume or updateedition.
 */
public class SessionLauncher
{
    public static void main(String[] args)
    {
        String sessionType = args.length > 0 ? args[0] : "";
        OMSPatchingSession session;
        if (sessionType.equals("resume")) {
            session = new OMSResumeSession(sessionType, false);
        }
        else if (sessionType.equals("updateedition")) {
            session = new UpdateEditionSession(sessionType, false);
        }
        else {
            System.err.println("Usage: resume -oh <home> [-silent] [-help] | updateedition -oh <home>");
            System.exit(1);
            // Never reached after exit, but it lets session count as assigned on every path below.
            return;
        }
        OPatchOMSEnv.setSessionType(sessionType);
        try {
            List<String> opts = new ArrayList<String>();
            // The value after -oh becomes the home and is skipped, so checkOptions sees the flag
            // alone: resume -oh /u01/oms -silent gives the options -oh, -silent.
            for (int i = 1; i < args.length; i++) {
                opts.add(args[i]);
                if (args[i].equals("-oh") && i + 1 < args.length) {
                    OPatchOMSEnv.setOracleHome(args[++i]);
                }
            }
            new CmdLineOptionsManager().checkOptions(opts.toArray(new String[0]));
            OPatchOMSEnv.setSilent(opts.contains("-silent"));
            // Help is shown only by a session that implements Help and reports it present;
            // otherwise -help falls through to the normal run.
            if (opts.contains("-help") && session instanceof Help && ((Help) session).helpPresent()) {
                ((Help) session).displayHelp(sessionType);
            }
            else if (OPatchOMSEnv.getOracleHome() == null) {
                throw new RuntimeException("The option -oh <home> is required.");
            }
            else if (session instanceof OMSResumeSession) {
                session.process(OPatchOMSEnv.getOracleHome());
            }
            else {
                // The update-edition session gets the sysman password, read from the prompt, in
                // place of the home.
                session.process(OMSSessionHelper.getSysmanPwd());
            }
        }
        catch (RuntimeException e) {
            OLogger.println(e.getMessage());
            OPatchOMSEnv.setOpatchExitCode(1);
        }
        System.exit(OPatchOMSEnv.getOpatchExitCode());
    }
}
