/*
 * Resumes a patching run that failed partway by replaying the remaining lines of an
 * execution-steps file. process() first sets up logging, reusing the earlier log path if one was
 * saved. It then checks that the resume property file and the execution file it names exist, and
 * loads the passwords before handing off to executeResumeCmds(). That method runs each step that
 * is not already listed in the "_suc" file and saves the completed steps there when a step fails,
 * so a later resume carries on from that point. The shared static isStatusSupported flag makes
 * sure a status JSON is written at most once per outcome, because it is cleared after each write.
 */
package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Scanner;

import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * OMSResumeSession class would be used to define the resume session.
 * 
 */
public class OMSResumeSession extends OMSPatchingSession implements Help {

  /**
   * OMSResumeSession constructor. It would be used to construct the
   * OMSResumeSession.
   * 
   * @param sessionName
   * @param readOnly
   */
  protected OMSResumeSession(String sessionName, boolean readOnly) {
    super(sessionName, readOnly);

  }

  /*
   * Resumes a previously failed patching session by running the remaining
   * steps of the execution file.
   */
  protected void process(String oracleHome) throws RuntimeException, Error {
    OLogger.debug("OMSResumeSession::process()");
    String filePath = "";
    isStatusSupported = false;
    startTime = OLogger.getStatusCurrentTimeString();
    // This file holds the log path of a failed resume. The catch block below writes it, so that
    // the next resume keeps appending to the same log.
    String resumeLogFilePath = oracleHome + File.separator + "resumeLogFile";
    try {

      // initialize OPatchAutoLogger
      File resumeLogFile = new File(resumeLogFilePath);
      // When the file exists, its trimmed content is reused as the log name; otherwise a fresh
      // "SystemPatch" log is started.
      if (resumeLogFile.exists()) {
        filePath = OPatchAutoLogger.initOPatchAutoLogger(oracleHome,
            OMSSessionHelper.readFile(resumeLogFilePath).trim());
      } else {
        filePath = OPatchAutoLogger.initOPatchAutoLogger(oracleHome,
            "SystemPatch", null, true);
      }
      OLogger.println("OMSPatcher log file: " + filePath + "\n");

      File resumeProperty = new File(
          StringConstants.getResumePropertyFile(oracleHome));
      // System.exit(0) ends the JVM here, so no status JSON, cleanup or success message is
      // produced.
      if (!resumeProperty.exists()) {
        // Log that there is no resume command
        OLogger.println("The resume cannot be executed as there is no failure");
        // Exit without succes statement
        System.exit(0);
      }

      // The execution_txt property in the resume property file names the step file, which holds
      // one command per line.
      File executionTxt = new File(OMSUtil.getProperty(
          "execution_txt",
          StringConstants.getResumePropertyFile(oracleHome)));
      if (!executionTxt.exists()) {
        // Log resume execution steps are not created
        OLogger.println("The resume execution steps are not created");
        // Exit without succes statement
        System.exit(0);
      }

      // check and get sysman and sys passwords
      if ("".equals(OPatchOMSEnv.getSysmanPwd())) {
        // The passwords are fetched only when still empty, so values supplied earlier in the run
        // are reused.
        OMSSessionHelper.getSysmanPwd();
      }
      if ("".equals(OPatchOMSEnv.getSysPassword())) {
        OMSSessionHelper.getSysPwd();
      }

      // A status JSON is only produced when the run is in neither report nor bit-only mode.
      if (!OPatchOMSEnv.isReport() && !OPatchOMSEnv.isBitOnly()) {
        isStatusSupported = true;
      }

      String restoreFilePath = StringConstants.getRestoreTextFile(oracleHome);
      if (new File(restoreFilePath).exists()) {
        // The saved restore text is added to the success-command record before any step is
        // replayed.
        OPatchOMSEnv.appendSuccessCmd(OMSSessionHelper.readFile(restoreFilePath));
      }
      // This throws on the first failing step, which skips all of the cleanup below.
      executeResumeCmds(oracleHome);
      File cloneHomeFile = new File(oracleHome + File.separator
          + "CloneHome");
      // With a CloneHome marker, the restore file is written and the edition name is saved into
      // predowntime_success. Without one, the intermediate files are deleted.
      if (cloneHomeFile.exists()) {
        OMSUtil.writeRestoreFile(oracleHome);
        OMSSessionHelper.saveEditionName(
            oracleHome + File.separator
                + "predowntime_success",
            OMSUtil.getProperty("edition",
                StringConstants.getResumePropertyFile(oracleHome)));
      } else {
        OMSSessionHelper.removeFile(oracleHome + File.separator
            + "predowntime_success");
        OMSSessionHelper.removeFile(oracleHome + File.separator
            + "tempFile");
        OMSSessionHelper.removeFile(oracleHome + File.separator
            + "subpatches_temp");
        OMSSessionHelper.removeFile(StringConstants
            .getCumulativeDowntimeSqlFilePath(oracleHome));
      }
      // The resume property file and the saved log path are removed only after every step
      // succeeds, so a later "resume" stops at the no-failure check.
      OMSSessionHelper.removeFile(StringConstants
          .getResumePropertyFile(oracleHome));
      OMSSessionHelper.removeFile(resumeLogFilePath);

      endTime = OLogger.getStatusCurrentTimeString();
      if (isStatusSupported) {
        OMSUtil.generateStatusJson(oracleHome,
            "resume",
            "Successful");
        // Clearing the flag stops any later handler from writing a second status for the same run.
        isStatusSupported = false;
      }
    } catch (Exception e) {
      // The log path is saved so that the next resume continues the same log, and the flag stops a
      // second Failed status if executeResumeCmds already wrote one.
      OMSUtil.writeIntoFile(resumeLogFilePath, filePath);
      if (isStatusSupported) {
        OMSUtil.generateStatusJson(oracleHome,
            "resume",
            "Failed");
        isStatusSupported = false;
      }
      OPatchOMSEnv.setOpatchExitCode(1);
      throw new RuntimeException(e.getMessage());
    }
  }

  // executing all commands
  private static void executeResumeCmds(String oracleHome) {
    System.out.println("Inside the execute Resume cmd method");
    // This buffer is seeded with earlier successes and collects each finished step. It is written
    // back to "_suc" only in the command-failure branch.
    StringBuffer resumeSucCmd = new StringBuffer();
    SystemCall.ExecReturn rs = null;
    String executionTxtFile = OMSUtil.getProperty(
        "execution_txt",
        StringConstants.getResumePropertyFile(oracleHome));
    File resumeSucFile = new File(executionTxtFile + "_suc");
    String opatchCmd = "";
    String sucCmd = "";
    // On the first resume there is no "_suc" file, so nothing is skipped.
    if (resumeSucFile.exists()) {
      sucCmd = OMSSessionHelper.readFile(executionTxtFile + "_suc");
    }
    StringBuffer cmdStrBuf = new StringBuffer(sucCmd);
    resumeSucCmd.append(sucCmd);
    try (BufferedReader br = new BufferedReader(new FileReader(executionTxtFile))) {
          for (String command; (command = br.readLine()) != null;) {
        // Matching is by substring, so a line counts as done if it occurs anywhere in the stored
        // text. A blank line also gives index 0, so blank lines are always skipped.
        if ((cmdStrBuf.indexOf(command) != -1)) {
          continue;
        }
        rs = null;
        System.out.println("command " + command);
        OPatchOMSEnv.appendSuccessCmd(command);
        // Echo lines are not executed. The text after ">>" is taken as the target file, and
        // patch_loc is written into it; for example, "echo x >> /tmp/list" writes to /tmp/list.
        // This check comes first, so it wins over the later branches.
        if (command.indexOf("echo ") != -1) {
          String fileList = command
              .substring(command.indexOf(">>") + 2)
              .trim();
          System.out.println(" The filelist is " + fileList);
          String patchloc = OMSUtil.getProperty(
              "patch_loc",
              StringConstants.getResumePropertyFile(oracleHome))
              .trim();
          OMSUtil.writeIntoFile(fileList, patchloc);
          resumeSucCmd.append(command);
        } else if (command.indexOf("rm ") != -1) {
          // Lines containing "rm " are never run; they are only recorded as done. Like the other
          // non-executed branches, they are appended without the ";" separator.
          resumeSucCmd.append(command);
        } else if (command
            .indexOf("NZDT_PROMPT_FOR_BACKUP") != -1) {
          if (!OPatchOMSEnv.isSilent()) {
            Scanner scanner = new Scanner(System.in);
            String value = "";
            // The prompt repeats until a non-empty line is entered.
            do {
              OLogger.println(
                  "The OMS(s) are down. Take a backup of the repository DB now\n Press 'Y' = Once you are done with repository DB backup.\n Press 'N' = For omspatcher to list the available options.\n Do you want to continue (Y/N)?");
              value = scanner.nextLine();
            } while (value.equals(""));
            // Any answer other than y or Y aborts. The generic handler below catches that
            // exception and does not write the "_suc" file.
            if (value.equalsIgnoreCase("y")) {
              resumeSucCmd.append(command);
            } else {
              OLogger.println(
                  "\nOption1: If you have the steps to backup the repository DB then take the backup, come back and use the 'omspatcher resume' command to resume the update operation to complete the patching.");
              OLogger.println(StringConstants.getDbBackupOption2Msg(oracleHome));
              System.out.println(
                  "\nAs the passed value is not 'y'. Exiting the execution ");
              throw new RuntimeException("Confirm the db backup");
            }
          } else {
            // No backup prompt in silent mode.
            resumeSucCmd.append(command);
          }
        } else if (command.indexOf("cp -Rf ") != -1) {
          // Skipping past "cp -Rf" leaves a leading space, which trim removes. The first token is
          // the source and the rest is the destination, so "cp -Rf /a/b /c/d" gives /a/b and /c/d,
          // and these are copied in-process rather than by a shell.
          String output = command
              .substring(command.indexOf("cp -Rf ") + 6)
              .trim();
          String srcLoc = output.substring(0, output.indexOf(" "))
              .trim();
          String destLoc = output.substring(output.indexOf(" "))
              .trim();
          OMSUtil.copyDirectory(srcLoc, destLoc);
          resumeSucCmd.append(command);
        } else {
          StringBuffer buff = new StringBuffer("");
          // An opatch line is rewritten into an omspatcher call. For example, "opatch apply ..."
          // with no CloneHome becomes "<oh>/OMSPatcher/omspatcher apply <patch_loc> -bitonlyallow
          // -oh <oh> -silent". A line without "apply" becomes a "rollback -id" call instead.
          if (command.indexOf("opatch") != -1) {
            buff = new StringBuffer(oracleHome + File.separator
                + "OMSPatcher"
                + File.separator);
            if (OPatchOMSEnv.isWindows()) {
              buff.append("omspatcher.bat ");
            } else {
              buff.append("omspatcher ");
            }
            if (command.indexOf("apply") != -1) {
              buff.append("apply ");
            } else {
              buff.append("rollback -id ");
            }
            buff.append(OMSUtil.getProperty(
                "patch_loc",
                StringConstants.getResumePropertyFile(
                    oracleHome)).trim());
            File cloneHomeFile = new File(
                oracleHome + File.separator
                    + "CloneHome");
            // patch the oracle home itself when no cloned home exists
            if (!cloneHomeFile.exists()) {
              buff.append(" -bitonlyallow -oh " + oracleHome
                  + " -silent");
            } else {
              buff.append(" -bitonlyallow -oh "
                  + OMSUtil
                      .getClonedHomePathForPatching(oracleHome)
                  + " -silent");
            }
            // The original line is kept, so the success record stores the text that appears in the
            // execution file and matches it on a later resume.
            opatchCmd = command;
            command = buff.toString();
            // .skipResume holds the rewritten command while it runs. It is deleted after success
            // and left in place after a failure.
            OMSUtil.writeIntoFile(oracleHome + File.separator
                + ".skipResume", command);
          }

          // The first matching branch decides what is sent on standard input; every keyword listed
          // here gets the sysman password.
          if ((command.indexOf("register") != -1)
              || (command.indexOf("deregister") != -1)
              || (command
                  .indexOf(
                      "NZDT_PREDOWNTIME_CREATE_EDITION") != -1)
              || (command.indexOf(
                  "NZDT_DOWNTIME_ACTIVATE_MRS") != -1)
              || (command
                  .indexOf(
                      "MULTIOMS_SUBMIT_JOB") != -1)
              || (command.indexOf(
                  "NZDT_ACQUIRE_LOCK") != -1)
              || command.indexOf(
                  "NZDT_RELEASE_LOCK") != -1
              || (command
                  .indexOf(
                      "MGMT_PATCH_POST_DOWNTIME_ACTION") != -1)
              || (command.indexOf(
                  "MGMT_PATCH_POST_NZDT_ACTION") != -1)
              || (command.indexOf(
                  "UPD_FLAG_VALUE") != -1)
              || (command.indexOf(
                  "RESET_FLAG_VALUE") != -1)
              || (command
                  .indexOf(
                      "START_BLACKOUT_TARGETS") != -1)
              || (command
                  .indexOf(
                      "STOP_BLACKOUT_TARGETS") != -1)
              || command.indexOf("-force -oms_name") != -1) {
            rs = SystemCall.runtimeExec(
                new String[] { command }, null, null,
                OPatchOMSEnv.getSysmanPwd(), false);
          } else if ((command.indexOf("applypatch") != -1)
              || (command.indexOf("rollbackpatch") != -1)) {
            // Patch apply and rollback steps get the combined password string that getAllPwds
            // derives from the sys password.
            String pwd = OPatchOMSEnv
                .getAllPwds(OPatchOMSEnv.getSysPassword());
            rs = SystemCall.runtimeExec(new String[] { command },
                null, null, pwd, false);
          } else if ((command
              .indexOf(
                  "NZDT_DOWNTIME_SWITCH_EDITION") != -1)
              || (command
                  .indexOf(
                      "NZDT_DOWNTIME_RECOMPILE") != -1)) {
            rs = SystemCall.runtimeExec(new String[] { command },
                null, null, OPatchOMSEnv.getSysPassword(), false);

          } else if ((command.indexOf(
              "RESET_JOB_QUEUE") != -1)
              || (command.indexOf(
                  "NZDT_SET_JOB_QUEUE_TO_ZERO") != -1)) {
            // Two input lines are sent: the sysman password, a newline, then the sys password.
            StringBuffer inputStr = new StringBuffer(
                OPatchOMSEnv.getSysmanPwd());
            inputStr.append("\n");
            inputStr.append(OPatchOMSEnv.getSysPassword());
            rs = SystemCall.runtimeExec(new String[] { command },
                null, null, inputStr.toString(), false);

          } else if (command.indexOf("deploy_library") != -1) {
            // Boolean.parseBoolean is true only for "true", ignoring case. In that case
            // WLST_PROPERTIES is set to turn off SSL hostname checks; an empty or any other value
            // runs the command plainly.
            String hostKeyCheck = OMSUtil.getProperty(
                "OMSPatcher.OMS_DISABLE_HOST_CHECK",
                StringConstants.getResumePropertyFile(oracleHome));
            if (!hostKeyCheck.equals("")) {
              if (Boolean.parseBoolean(hostKeyCheck)) {
                String[] envp = { "WLST_PROPERTIES=-Dweblogic.security.SSL.ignoreHostnameVerification=true -Dweblogic.security.SSL.enforceConstraints=off" };
                rs = SystemCall.runtimeExec(new String[] { command },
                    envp, null);
              } else {
                rs = SystemCall.runtimeExec(command);
              }
            } else {
              rs = SystemCall.runtimeExec(command);
            }
          } else {
            rs = SystemCall.runtimeExec(command);
          }
          // Success requires a good result and no "FAILED" text anywhere in the full result
          // string.
          if (rs.isOK() && !rs.toString().contains(
              "FAILED")) {
            String normalOutput = rs.getNormalMessage();
            String successMsg = OLogger.getString(
                command + " is Successfully run", new Object[] { normalOutput });
            if (command
                .indexOf("MULTIOMS_SUBMIT_JOB") != -1) {
              // This takes the text from the last "The job name is MultiOMS_Patching_" up to 10
              // characters past the last "of the job", which includes that phrase. If either
              // marker is missing, substring throws and the generic handler reports the step as
              // failed.
              String output = rs.toString()
                  .substring(rs.toString().lastIndexOf(
                      "The job name is MultiOMS_Patching_"),
                  rs.toString().lastIndexOf("of the job") + 10);
              System.out.println("**********************\n" + output);
              System.out.println("\n**********************\n");
            }
            System.out.println(successMsg + "\n");
            OPatchAutoLogger.println(rs.toString());
            if (opatchCmd.equals("")) {
              resumeSucCmd.append(command);
            } else {
              resumeSucCmd.append(opatchCmd);
            }
            // Executed steps are separated by ";" in the success record.
            resumeSucCmd.append(";");
            opatchCmd = "";
            // remove .skipResume
            if (new File(oracleHome + File.separator + ".skipResume")
                .exists()) {
              OMSSessionHelper.removeFile(
                  oracleHome + File.separator + ".skipResume");
            }

          } else {
            String normalOutput = rs.getNormalMessage();
            String errorOutput = rs.getErrorMessage();
            // Missing output streams become empty strings, so the message always concatenates
            // cleanly.
            if (normalOutput == null) {
              normalOutput = "";
            }
            if (errorOutput == null) {
              errorOutput = "";
            }
            String msg = normalOutput + errorOutput;
            String errorMsg = OLogger.getString(
                command + " is failed to run", new Object[] { msg });
            System.out.println(errorMsg);
            OPatchAutoLogger.println(errorMsg);
            OPatchAutoLogger.println(rs.toString());
            // The completed steps are saved so that the next resume skips them. This
            // RuntimeException is then caught by the generic handler below and rethrown with only
            // its message.
            OMSUtil.writeIntoFile(executionTxtFile + "_suc",
                resumeSucCmd.toString());
            OMSUtil.writeRestoreFile(oracleHome);
            endTime = OLogger.getStatusCurrentTimeString();
            if (isStatusSupported) {
              OMSUtil.generateStatusJson(oracleHome,
                  "resume",
                  "Failed");
              isStatusSupported = false;
            }
            OPatchOMSEnv
                .setOpatchExitCode(1);
            throw new RuntimeException(errorMsg);
          }
        }
      }
    
    } catch (IOException e) {
      // This path covers failures while opening or reading the execution file.
      endTime = OLogger.getStatusCurrentTimeString();
      if (isStatusSupported) {
        OMSUtil.generateStatusJson(oracleHome,
            "resume",
            "Failed");
        isStatusSupported = false;
      }
      OPatchOMSEnv.setOpatchExitCode(1);
      throw new RuntimeException(e.getMessage());
    } catch (Exception e){
        // This catches the prompt refusal, failed steps and any unexpected error. It reports
        // Failed only if no status has been written yet.
        endTime = OLogger.getStatusCurrentTimeString();
      if (isStatusSupported) {
        OMSUtil.generateStatusJson(oracleHome,
            "resume",
            "Failed");
        isStatusSupported = false;
      }
      OPatchOMSEnv.setOpatchExitCode(1);
      throw new RuntimeException(e.getMessage());
    }

  }

  @Override
  public boolean helpPresent() {
    // Resume always offers help text.
    return true;
  }

  @Override
  public void displayHelp(String opt) {
    // The help text is read from a class-relative resource and logged at INFO. A missing resource
    // yields a null stream, so reading fails and the OUI-67108 message is printed with the file
    // name before rethrowing.
    StringBuffer helpM = new StringBuffer("\n");
    String helpFile = "oms_resume_help.txt";
    try {
      InputStream is = getClass().getResourceAsStream(helpFile);
      BufferedReader br = new BufferedReader(new InputStreamReader(is));
      for (String thisLine; (thisLine = br.readLine()) != null;) {
        helpM.append(thisLine);
        helpM.append("\n");
      }
      OLogger.log(OLogger.INFO, helpM.toString());
      br.close();
      is.close();
    } catch (Exception e) {
      String msg = OLogger.getString("OUI-67108", new Object[] { helpFile });
      OLogger.println(msg);
      throw new RuntimeException(e.getMessage());
    }
  }
}
