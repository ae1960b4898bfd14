package oracle.opatchauto.oms.nzdtfwk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.LinkedList;
import java.util.Properties;
import java.util.stream.Stream;

import com.google.gson.GsonBuilder;

import oracle.opatchauto.oms.OMSPatchingSession;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;

/**
 * File helpers of the patching sessions.
 */
public class OMSUtil {

	/**
	 * The value of the key in the properties file, or "" when the file or the key is absent.
	 */
	public static String getProperty(String key, String propertiesFile) {
		Properties prop = new Properties();
		try (InputStream is = new FileInputStream(propertiesFile)) {
			prop.load(is);
		} catch (IOException e) {
			// A missing or unreadable file reads like an absent key.
			return "";
		}
		return prop.getProperty(key, "");
	}

	public static void writeIntoFile(String path, String text) {
		try {
			// Creates or truncates the file; its folder must already exist.
			Files.writeString(Paths.get(path), text);
		} catch (IOException e) {
			throw new RuntimeException("Unable to write the file " + path + ": " + e.getMessage());
		}
	}

	/**
	 * Copies the file or folder src to dest, replacing what is there.
	 */
	public static void copyDirectory(String src, String dest) {
		Path from = Paths.get(src);
		Path to = Paths.get(dest);
		// Files.walk gives a folder before its contents, so each target folder exists before its
		// files are copied.
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				// The relative path is resolved as text, so source and target may lie on different
				// file systems.
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("Unable to copy " + src + " to " + dest + ": " + e.getMessage());
		}
	}

	/**
	 * Saves the commands that succeeded, which the next resume reads back.
	 */
	public static void writeRestoreFile(String oh) {
		writeIntoFile(StringConstants.getRestoreTextFile(oh), OPatchOMSEnv.getSuccessCmds());
	}

	public static String getClonedHomePathForPatching(String oh) {
		// trim drops surrounding whitespace, such as a trailing newline.
		return OMSSessionHelper.readFile(oh + File.separator + "CloneHome").trim();
	}

	/**
	 * Writes the action's status, with the session's start and end time, into
	 * <oh>/<action>_status.json.
	 */
	public static void generateStatusJson(String oh, String action, String status) {
		LinkedList<ActionAttemptPOJO> attempts = new LinkedList<ActionAttemptPOJO>();
		// Holds a single attempt; the times are whatever the session set, null if unset.
		attempts.add(new ActionAttemptPOJO(OMSPatchingSession.startTime, OMSPatchingSession.endTime, status));
		OMSPatcherActionPOJO pojo = new OMSPatcherActionPOJO(null, action, false, null, attempts);
		writeIntoFile(oh + File.separator + action + "_status.json",
				new GsonBuilder().setPrettyPrinting().create().toJson(pojo));
	}
}
