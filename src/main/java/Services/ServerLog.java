/*
 * Appends timestamped lines to server.log in the SERVER_SECURE folder and creates the folder when
 * needed. writeLog prefixes the host and the user's code and email, or "-" when there is no user.
 */
package Services;

import flowchart.utils.UserName;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import ui.AlgorithmiLogger;

/**
 * Server activity log: one line a event in SERVER_SECURE/server.log
 */
public class ServerLog {

	public static void writeLog(UserName user, String hostAddress, String action, String detail) {
		String who = user == null ? "-" : user.getCode() + " " + user.getEmail();
		write(hostAddress + " " + who + " " + action + " " + detail);
	}

	/**
	 * Synchronized so lines from concurrent connection threads do not interleave. If the file
	 * cannot be written, the line goes to the application logger without its timestamp.
	 */
	public static synchronized void write(String line) {
		String text = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss] ").format(new Date()) + line + "\n";
		try {
			new File(Config.SERVER_SECURE).mkdirs();
			Files.write(Paths.get(Config.SERVER_SECURE, "server.log"), text.getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			AlgorithmiLogger.getLogger().info(line);
		}
	}
}
