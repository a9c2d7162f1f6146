/*
 * Serializable description of a problem: its statement and media, the example inputs and the
 * teacher's outputs, scoring, dates, owner and solver program. Inputs can be regenerated from
 * templates holding {min..max} ranges. The owner and the solver are created lazily, so their
 * getters never return null. The points earned come from the maximum and a classification
 * fraction.
 */
package flowchart.algorithm;

import flowchart.utils.ProgramFile;
import flowchart.utils.UserName;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * The problem of a program: statement, image, examples, points, dates, owner and the teacher's
 * solver.
 */
public class Problem implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized problems be read back while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 202302141146L;

    /**
     * Matches {min..max} with optional spaces and negative bounds, for example "{ -3 .. 5 }".
     */
    private static final Pattern TEMPLATE = Pattern.compile("\\{\\s*(-?\\d+)\\s*\\.\\.\\s*(-?\\d+)\\s*\\}");
    /**
     * SecureRandom is thread-safe, so this shared static instance can serve concurrent callers.
     */
    private static final SecureRandom RND = new SecureRandom();

    public String problemID = "";
    public String problemFile = "";
    public String title = "";
    public String description = "";
    public String copyright = "";
    public String videoDemoURL = "";
    public int dificulty;
    public byte[] image;
    public List<String> input = new ArrayList<>();
    public List<String> inputTemplate = new ArrayList<>();
    public List<String> outputTeacher = new ArrayList<>();
    public long dateCreation;
    public long dateLimitResolution;
    public long dateSubmission;
    public long examDateBegin;
    public long examDateEnd;
    public long examTimeLimit;

    private String problemCode = "";
    private double maximumPoints;
    private double classificationPercentage;
    private long dateEvaluation;
    private UserName user;
    private Program solver;

    public static Problem load(String text) {
        return ProgramFile.buildFromTokens(text).myProblem;
    }

    /**
     * The template with every {min..max} replaced by a random integer from min to max.
     */
    public static String expandTemplate(String template) {
        Matcher m = TEMPLATE.matcher(template);
        StringBuilder txt = new StringBuilder();
        while (m.find()) {
            long min = Long.parseLong(m.group(1));
            long max = Long.parseLong(m.group(2));
            // nextDouble lies in [0,1), so the offset runs from 0 to max-min. For {1..6}, a draw
            // of 0.5 gives 1 + (long)(0.5*6) = 4. A digit string has no $ or \, so
            // appendReplacement needs no quoting.
            m.appendReplacement(txt, String.valueOf(min + (long) (RND.nextDouble() * (max - min + 1))));
        }
        m.appendTail(txt);
        return txt.toString();
    }

    /**
     * New inputs from the templates. The teacher's outputs are cleared, for the caller to append
     * the new ones.
     */
    public void generateRandomInputsFromTemplates() {
        // outputTeacher is cleared too, since the old outputs would not match the new inputs.
        // input ends with one entry per template, in template order.
        input.clear();
        outputTeacher.clear();
        for (String template : inputTemplate) {
            input.add(expandTemplate(template));
        }
    }

    public ImageIcon getImage() {
        if (image == null) {
            return null;
        }
        // ImageIO.read returns null for bytes it cannot decode, and ImageIcon then throws
        // NullPointerException. That case and a read error both give null.
        try {
            return new ImageIcon(ImageIO.read(new ByteArrayInputStream(image)));
        } catch (IOException | NullPointerException e) {
            return null;
        }
    }

    public double getMaximumPoints() {
        return maximumPoints;
    }

    public void setMaximumPoints(double points) {
        this.maximumPoints = points;
    }

    /**
     * The points earned: the maximum points times the classification.
     */
    public double getPointsInServer() {
        // classificationPercentage is a fraction: a maximum of 20 and a fraction of 0.75 give 15
        // points.
        return maximumPoints * classificationPercentage;
    }

    public void setClassificationPercentage(double fraction) {
        this.classificationPercentage = fraction;
    }

    public String getProblemCode() {
        return problemCode;
    }

    public void setProblemCode(String code) {
        this.problemCode = code;
    }

    public Program getSolver() {
        // Created on first access, so callers can add code to the solver without checking for
        // null.
        if (solver == null) {
            solver = new Program();
        }
        return solver;
    }

    /**
     * Keeps a copy of the solver's code.
     */
    public void setSolver(Program program) {
        // Each call makes a new Program and loads the argument's code into it, replacing the
        // previous solver object.
        solver = new Program();
        solver.setProgramCode(program);
    }

    public UserName getUser() {
        if (user == null) {
            // Even after setUser(null), the next call fills in the default user.
            user = UserName.getDefaultUser();
        }
        return user;
    }

    public void setUser(UserName u) {
        this.user = u;
    }

    public boolean isDemonstration() {
        // Difficulty 0 marks a demonstration. Any other value, negative included, counts as an
        // exercise.
        return dificulty == 0;
    }

    public boolean isEmpty() {
        // This goes through getSolver, so checking for emptiness creates an empty solver when none
        // exists.
        return title.isEmpty() && description.isEmpty() && getSolver().code.isEmpty();
    }

    public boolean isFromEvaluation() {
        // A date of 0 means not evaluated. Any other value, including a negative one, counts as
        // evaluated.
        return dateEvaluation != 0;
    }

    public void setDateEvaluation(long t) {
        this.dateEvaluation = t;
    }

    public void setCopyright(String s) {
        this.copyright = s;
    }

    public void setDescription(String s) {
        this.description = s;
    }

    public void setProblemID(String id) {
        this.problemID = id;
    }

    public void setTitle(String s) {
        this.title = s;
    }

    @Override
    public String toString() {
        return problemID + " " + problemFile + " " + title;
    }
}
