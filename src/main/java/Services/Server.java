/*
 * Accepts connections on a server socket and handles each one on its own thread. Each connection
 * reads one RemoteData object, routes its command to a handler and writes the handler's result
 * back as a single object before the connection closes. start sets up the exercise processors
 * before it opens the socket. Every request leaves one line in the server log, whether it was
 * answered or it failed.
 */
package Services;

import Services.GUI.ServerMessages;
import Services.problems.PublishWorksheet;
import Services.problems.UserExercises;
import Services.problems.WorksheetsProblems;
import Services.problems.exams.Exams;
import Services.problems.exams.GetExamsToStudents;
import Services.problems.exams.PublishExams;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import ui.AlgorithmiLogger;

/**
 * The server: each connection brings one RemoteData, whose command picks the handler; the
 * handler's answer (a String or a MemoryFile, or an error text) goes back on the same connection.
 */
public class Server {

	public static void main(String[] args) throws Exception {
		// main returns right after starting. The accept loop runs on a non-daemon thread, so the
		// JVM keeps running.
		ServerSocket server = start(Config.SERVER_PORT);
		AlgorithmiLogger.getLogger().info("Server listening on port " + server.getLocalPort() + ", files in " + Config.SERVER_FILES + " and " + Config.SERVER_SECURE);
	}

	/**
	 * Starts the exercise processors and listens on the port (0 = any free port) in a new thread.
	 * Closing the returned socket stops it.
	 */
	public static ServerSocket start(int port) throws IOException {
		UserExercises.initExerciseProcessors(new ServerMessages());
		ServerSocket server = new ServerSocket(port);
		new Thread(() -> {
			// Closing the socket makes accept throw. The isClosed check below keeps that expected
			// exception out of the log, and this loop condition then ends the thread.
			while (!server.isClosed()) {
				try {
					Socket client = server.accept();
					// One thread per connection, so a slow handler does not hold up accept.
					new Thread(() -> serve(client)).start();
				} catch (IOException e) {
					if (!server.isClosed()) {
						ServerLog.write("accept: " + e.getMessage());
					}
				}
			}
		}).start();
		return server;
	}

	private static void serve(Socket client) {
		String host = client.getInetAddress().getHostAddress();
		// The output stream is built before the input stream because the ObjectInputStream
		// constructor blocks until the peer's stream header arrives. try-with-resources also
		// closes the socket.
		try (client; ObjectOutputStream out = new ObjectOutputStream(client.getOutputStream())) {
			ObjectInputStream in = new ObjectInputStream(client.getInputStream());
			RemoteData data = (RemoteData) in.readObject();
			Object answer;
			// A handler failure becomes an "ERROR ..." answer, so the client still gets a reply.
			// Only read or write failures reach the outer catch, and then nothing is sent.
			try {
				answer = dispatch(client.getInetAddress(), data);
			} catch (Exception e) {
				answer = "ERROR " + e;
			}
			out.writeObject(answer);
			// This is logged after dispatch, so it includes any text the handler put in
			// logToServer.
			ServerLog.write(host + " " + data.command + " " + data.logToServer);
		} catch (Exception e) {
			ServerLog.write(host + " ERROR " + e);
		}
	}

	private static Object dispatch(InetAddress host, RemoteData data) throws Exception {
		// A null command makes the switch throw NullPointerException, which the caller turns into
		// an error answer.
		switch (data.command) {
		case RemoteData.PUBLISH_WORKSHEET:
			return PublishWorksheet.publishExerciseSheet(host, data);
		case RemoteData.PUBLISH_EXAM:
			return PublishExams.publishExerciseSheet(host, data);
		case RemoteData.GET_EXAM:
			return GetExamsToStudents.GetExam(host, data);
		case RemoteData.SUBMIT_PROGRAM:
			return UserExercises.processZipFile(host, data);
		case RemoteData.GET_WORKSHEET_PROBLEMS:
			return WorksheetsProblems.getRepositoryWorksheetProblems(host, data);
		case RemoteData.PUBLISH_EXAMS_LIST:
			return Exams.publishExams(host, data);
		default:
			return "ERROR unknown command " + data.command;
		}
	}
}
