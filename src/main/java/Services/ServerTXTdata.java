/*
 * Reads and writes separator-joined data files as maps from each record's first field to all its
 * fields, keeping file order. Saving rewrites the whole file.
 */
package Services;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Data files: one record a line, fields joined by Config.DATA_SEPARATOR, keyed by the first field.
 */
public class ServerTXTdata {

	public static Map<String, String[]> loadDataFromByte(byte[] data) {
		Map<String, String[]> records = new LinkedHashMap<>();
		// \R splits on any line break, including \r\n. Blank lines are skipped.
		for (String line : new String(data, StandardCharsets.UTF_8).split("\\R")) {
			if (line.isBlank()) {
				continue;
			}
			// Limit -1 keeps trailing empty fields, so "a;b;;" gives 4 fields, not 2.
			// Pattern.quote makes a separator such as "|" match literally.
			String[] fields = line.split(Pattern.quote(Config.DATA_SEPARATOR), -1);
			// A later line with the same key replaces the earlier record but keeps the earlier
			// record's position in the LinkedHashMap.
			records.put(fields[0], fields);
		}
		return records;
	}

	/**
	 * A missing file reads as empty
	 */
	public static Map<String, String[]> loadDataFromFile(String path) throws IOException {
		if (!new File(path).exists()) {
			return new LinkedHashMap<>();
		}
		return loadDataFromByte(Files.readAllBytes(Paths.get(path)));
	}

	public static void saveDataFromString(Map<String, String[]> data, String path) throws IOException {
		StringBuilder txt = new StringBuilder();
		for (String[] record : data.values()) {
			txt.append(String.join(Config.DATA_SEPARATOR, record)).append("\n");
		}
		write(txt.toString(), path);
	}

	/**
	 * Overwrites the whole file with just this one record.
	 */
	public static void saveDataFromString(String[] record, String path) throws IOException {
		write(String.join(Config.DATA_SEPARATOR, record) + "\n", path);
	}

	private static void write(String txt, String path) throws IOException {
		// getAbsoluteFile gives a bare file name a parent folder to create.
		new File(path).getAbsoluteFile().getParentFile().mkdirs();
		Files.write(Paths.get(path), txt.getBytes(StandardCharsets.UTF_8));
	}
}
