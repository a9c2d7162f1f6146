/*
 * Bundles one submitted exercise for later processing: the sender's host address, the uploaded
 * file and, when it could be built, the parsed program. Instances are written and read whole with
 * Java object serialization, so every field type has to be serializable.
 */
package Services.problems;

import flowchart.algorithm.Program;
import flowchart.utils.zip.MemoryFile;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import ui.AlgorithmiLogger;

public class ExerciseData implements Serializable {

	/**
	 * Kept fixed so files written by saveToFile stay readable; changing it makes earlier saved
	 * files fail to deserialize.
	 */
	private static final long serialVersionUID = 202302141148L;

	// IP of the Machine of the user
	public String host;
	public MemoryFile file;
	public Program prog;

	public ExerciseData(MemoryFile file) {
		this.host = "NO IP";
		this.file = file;
		this.prog = null;
	}

	public ExerciseData(String host, MemoryFile file, Program prog) {
		this.host = host;
		this.file = file;
		this.prog = prog;
	}

	public void saveToFile(String fileName) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileName))) {
			out.writeObject(this);
		} catch (Exception e) {
			AlgorithmiLogger.logException("Save Exercise Data", e);
		}
	}

	public static ExerciseData loadFromFile(String file) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (ExerciseData) in.readObject();
		}
	}
}
