/*
 * Runs a command line through cmd.exe /c on Windows or /bin/sh -c elsewhere, feeds it optional
 * input, and collects its exit status, standard output and standard error into an ExecReturn. A
 * failure to start or to wait comes back as status -1 with the exception message as error output,
 * not as an exception.
 */
package oracle.opatchauto.oms;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CompletableFuture;

/**
 * SystemCall runs a command line through the platform shell.
 */
public class SystemCall
{
    /**
     * Exit status and output of a command.
     */
    public static class ExecReturn
    {
        private final int status;

        private final String normalMessage;

        private final String errorMessage;

        ExecReturn(int status, String normalMessage, String errorMessage)
        {
            this.status = status;
            this.normalMessage = normalMessage;
            this.errorMessage = errorMessage;
        }

        public boolean isOK()
        {
            // Only status 0 counts as success; -1 also marks a command that could not be started
            // or whose wait was interrupted.
            return status == 0;
        }

        public String getNormalMessage()
        {
            return normalMessage;
        }

        public String getErrorMessage()
        {
            return errorMessage;
        }

        @Override
        public String toString()
        {
            // The two outputs are joined with nothing between them.
            return normalMessage + errorMessage;
        }
    }

    public static ExecReturn runtimeExec(String cmd)
    {
        return runtimeExec(new String[] { cmd }, null, null, null, false);
    }

    public static ExecReturn runtimeExec(String[] cmd, String[] envp, File dir)
    {
        return runtimeExec(cmd, envp, dir, null, false);
    }

    /**
     * Runs the words of cmd as one shell line in dir, with the NAME=value entries of envp added to
     * the environment and stdin written to its standard input; printOutput echoes its output.
     */
    public static ExecReturn runtimeExec(String[] cmd, String[] envp, File dir, String stdin, boolean printOutput)
    {
        // Words are joined with single spaces and handed to the shell as one line, so the shell
        // does its own quoting and splitting.
        String line = String.join(" ", cmd);
        ProcessBuilder pb = OPatchOMSEnv.isWindows() ? new ProcessBuilder("cmd.exe", "/c", line)
                : new ProcessBuilder("/bin/sh", "-c", line);
        pb.directory(dir);
        for (int i = 0; envp != null && i < envp.length; i++) {
            int eq = envp[i].indexOf('=');
            pb.environment().put(envp[i].substring(0, eq), envp[i].substring(eq + 1));
        }
        try {
            Process p = pb.start();
            // Standard error is drained on another thread while this one reads standard output, so
            // a command that fills one pipe cannot stall waiting on the other.
            CompletableFuture<String> err = CompletableFuture.supplyAsync(() -> read(p.getErrorStream()));
            // Closing the stream after writing sends end of input, so a command that reads until
            // its input ends does not wait forever.
            try (OutputStream in = p.getOutputStream()) {
                if (stdin != null) {
                    in.write((stdin + "\n").getBytes());
                }
            }
            catch (IOException e) {
                // the command ended without reading its input
            }
            String out = read(p.getInputStream());
            ExecReturn rs = new ExecReturn(p.waitFor(), out, err.join());
            if (printOutput) {
                System.out.println(rs);
            }
            return rs;
        }
        catch (IOException | InterruptedException e) {
            return new ExecReturn(-1, "", e.getMessage());
        }
    }

    private static String read(InputStream is)
    {
        try {
            return new String(is.readAllBytes());
        }
        catch (IOException e) {
            return e.getMessage();
        }
    }
}
