/*
 * Holds one user's details, read and written by Gson as the JSON of a .user file. load returns
 * whatever Gson builds from the file's text. TEACHER is a single shared instance marked as
 * teacher, with empty details and "eng" as its language, and getDefaultUser gives a new user who
 * is not a teacher.
 */
package flowchart.utils;

import com.google.gson.Gson;

import core.Info;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A user of the program: class code, e-mail, name, language and role. A .user file holds it as JSON.
 */
public class UserName implements Serializable {

    private static final long serialVersionUID = 202302141150L;

    /**
     * Gson skips static fields, so this shared instance is never written into a user file.
     */
    public static UserName TEACHER = new UserName("", "", "", "eng", true);

    private String code = "";
    public String email = "";
    private String fullName = "";
    private String languageCode = "eng";
    private boolean teacher;
    /**
     * Filled in from Info.getVersion when the object is made. Gson fills a loaded user through the
     * no-argument constructor and then replaces this with the stored value, if the file has one.
     */
    public String algorithmiVersion = Info.getVersion();

    public UserName() {
    }

    public UserName(String code, String email, String fullName, String languageCode, boolean teacher) {
        this.code = code;
        this.email = email;
        this.fullName = fullName;
        this.languageCode = languageCode;
        this.teacher = teacher;
    }

    public static UserName getDefaultUser() {
        return new UserName();
    }

    public static UserName load(String path) throws Exception {
        // Gson returns null when the file's text is empty, so callers can receive null.
        return new Gson().fromJson(Files.readString(Paths.get(path), StandardCharsets.UTF_8), UserName.class);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEmail() {
        return email;
    }

    public String getFullName() {
        return fullName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public boolean isTeacher() {
        return teacher;
    }
}
