package Services.GUI;

import Services.ServerLog;

/**
 * Messages of the server's workers. The server runs headless, so they go to the server log.
 */
public class ServerMessages {

	public void displayMessage(int level, String msg) {
		ServerLog.write("(" + level + ") " + msg);
	}
}
