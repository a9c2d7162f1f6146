package server;

import Services.Config;
import Services.RemoteData;

import flowchart.utils.UserName;
import flowchart.utils.zip.MemoryFile;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * Client of the server (Config.SERVER_NAME : Config.SERVER_PORT)
 */
public class AlgorithmiRemote {

	/**
	 * Sends one request (a RemoteData command) and returns the server's answer: a String, a
	 * MemoryFile or null
	 */
	public static Object send(String command, MemoryFile file, UserName user) throws Exception {
		try (Socket socket = new Socket(Config.SERVER_NAME, Config.SERVER_PORT);
				ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream())) {
			out.writeObject(new RemoteData(command, file, user));
			out.flush();
			return new ObjectInputStream(socket.getInputStream()).readObject();
		}
	}

	/**
	 * Publishes a worksheet zip
	 */
	public static String sendExercisesToServer(MemoryFile zip, UserName user) throws Exception {
		return (String) send(RemoteData.PUBLISH_WORKSHEET, zip, user);
	}

	/**
	 * Publishes an exam zip
	 */
	public static String sendExamToServer(MemoryFile zip, UserName user) throws Exception {
		return (String) send(RemoteData.PUBLISH_EXAM, zip, user);
	}

	/**
	 * Submits a program (a .prog or a zip holding one)
	 */
	public static String sendAlgorithm(MemoryFile zip, UserName user) throws Exception {
		return (String) send(RemoteData.SUBMIT_PROGRAM, zip, user);
	}
}
