/*
 * Publishes a problem as a static exam site under pathFiles plus the exam folder for the problem
 * ID. saveProblem writes the raw program, the problem image, one PNG per solver algorithm, the
 * program file, a zip of it, one page and source file per language, and an index page. Each disk
 * write is paired with a MemoryFile entry whose path is relative to the site root. Every page
 * fills placeholder tokens in an HTML template picked by the language argument. The button bar
 * built in saveProblem is handed to generateProgFile so every language page shares the same
 * navigation.
 */
package ui.editor.problemEditor;

import Services.Config;

import core.Info;

import flowchart.algorithm.Problem;
import flowchart.algorithm.Program;
import flowchart.utils.FileUtils;
import flowchart.utils.FluxImage;
import flowchart.utils.UserName;
import flowchart.utils.zip.MemoryFile;
import flowchart.utils.zip.Zip;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import languages.AbstractLang;
import languages.LanguageSimplifiedPseudoCode;

import ui.AlgorithmiLogger;
import ui.editor.evaluate.ProblemInfo;
import ui.utils.StringEscapeUtils;

import utils.DateUtils;

/**
 * Generate solution in HTML for Problem
 */
public class SaveExamHTML {

   /**
    * Subfolder for the raw program copy; the matching MemoryFile path spells "src/" literally, so
    * a new value here changes the disk folder but not the listed path.
    */
   public static String SOURCE_CODE = "src";
    /**
     * Prefix of the flowchart image names, numbered from zero: flowchart0.png, flowchart1.png and
     * so on.
     */
    public static String IMG_FLOWCHART = "flowchart";

   private static final long serialVersionUID = 201808281917L;



   /**
   * Save the exam as HTML pages and return the generated files.
   */
   public static List<MemoryFile> saveProblem(Program prog, String pathFiles, String language) throws Exception {
      Problem problem = prog.myProblem;
      String ID = prog.myProblem.problemID;

      // For ID "p7" this is SERVER_EXAMS_PATH + "/p7/". Disk paths prefix it with pathFiles, while
      // MemoryFile paths use it alone.
      String relativePath = Config.SERVER_EXAMS_PATH + "/"+ID+"/"; // folder in SITE
      String path = pathFiles + relativePath;
      List<MemoryFile> files = new ArrayList<>();
 
      // Saved before the program code is replaced by the solver clone further down, so this copy
      // and its tokens hold the program as passed in.
      prog.saveInFile(path + "/"+SOURCE_CODE+"/"+prog.myProblem.problemFile);
      files.add(new MemoryFile(prog.getTokens(), relativePath + "src/"+prog.myProblem.problemFile));

      String pathHTML = path + "/";

      // The file name without extension names the per-program folder that holds every generated
      // page and asset.
      String nameProg = FileUtils.getFileWithoutExtension(prog.fileName);
      // The template is loaded once here, and its placeholder tokens are replaced near the end
      // once all fragments exist.
      String html = HTMLproblemUtils.getHTMLtemplate(language, "exercise_exam.html");

      // gera image
      // ---------------------------------------------------------
      File imgFile = new File(pathHTML + "/" + nameProg);
      // Creates the program folder before any image or page write, since those writes expect the
      // folder to exist.
      imgFile.mkdirs();
      ImageIcon img = problem.getImage();
      String imgHtml = "";
      // With no image, imgHtml stays empty and the index and every language page render without an
      // image.
      if (img != null) {
         // The cast requires the icon to wrap a BufferedImage; any other image type throws and
         // ends saveProblem.
         ImageIO.write((BufferedImage) img.getImage(), "jpg",
               new File(pathHTML + "/" +nameProg + "/folder.jpg"));
         files.add(new MemoryFile(img, relativePath + nameProg + "/folder.jpg"));
            // The relative src resolves because folder.jpg sits in the same folder as index.html
            // and the language pages.
            imgHtml = "<img src=\"folder.jpg\">";
      }

      // gera fluxogramas images
      // ---------------------------------------------------------
      StringBuilder flowcharts = new StringBuilder();
      // The solver also feeds the _CODE_ placeholder, so the flowcharts and the code shown come
      // from the same program.
      Program program = problem.getSolver();
      List<ImageIcon> imgs = FluxImage.getImageIconAlgorithms(program, 16);
      for (int i = 0; i < imgs.size(); i++) {
         ImageIO.write((BufferedImage) imgs.get(i).getImage(), "png",
               new File(pathHTML + "/" + nameProg + "/" + IMG_FLOWCHART + i + ".png"));
         files.add(new MemoryFile((BufferedImage)  imgs.get(i).getImage(),"png", relativePath +
         nameProg + "/" + IMG_FLOWCHART + i + ".png"));
         // Two algorithms, for example, yield two img tags, for flowchart0.png and flowchart1.png,
         // in list order.
         flowcharts.append("\n<img src=\"" + IMG_FLOWCHART + i + ".png\">");
      }

      // Save program (solucao)
      // ---------------------------------------------------------
      prog.setProgramCode(prog.myProblem.getSolver().getClone());
      prog.myProblem.setUser(UserName.TEACHER);

      // Build a List with buttons to languages
      // ---------------------------------------------------------
      StringBuilder buttons = new StringBuilder();

      // program (algorithmi)
      FileUtils.saveProgram(prog, pathHTML + nameProg + "/" + problem.problemFile);
      // getTokens now reflects the solver code set just above, unlike the copy saved under src.
      MemoryFile progFile = new MemoryFile(prog.getTokens(), relativePath + nameProg + "/" + problem.problemFile);
      files.add(progFile);


         // original algorithmi
         MemoryFile progZip = Zip.zip(new MemoryFile(prog.getTokens(), problem.problemFile));
         // The zip entry is named by problemFile alone; it is saved into the program folder on
         // disk, then its path is reset to the relative folder for the returned list.
         progZip.saveAs(pathHTML + nameProg + "/" + progZip.getFileName());
         progZip.setFilePath(relativePath + nameProg + "/");
        files.add(progZip);

      String iconFolder = "http://lessons.example/img/langs/";
      int iconSize = 32;
      // The first button opens nameProg.html in a new tab; the second returns to the index page
      // written at the end.
      buttons.append("\n<a  target=\"_blank\" href=\"" + nameProg + ".html" + "\">");
      buttons.append("<img src=\"" + iconFolder + "run.png\" height=\"" + iconSize + "\" width=\"" + iconSize + "\">");
      buttons.append("</a> \n");
      buttons.append("\n<a href=\"index.html\">");
      buttons.append("<img src=\"" + iconFolder + "solution.png\" height=\"" + iconSize + "\" width=\"" + iconSize + "\">");
      buttons.append("</a> \n");

      // Pseudo-code goes in at index 0, so its button and page come first.
      List<AbstractLang> langs = AbstractLang.getLanguages();
      langs.add(0, new LanguageSimplifiedPseudoCode());

      for (AbstractLang lang : langs) {
         buttons.append("<a href=\"");
         // With nameProg "soma" and extension "java", the link is soma.java.html, which is the
         // name generateProgFile gives that page.
         buttons.append(nameProg + "." + lang.getFileExtension() + ".html\"> ");
         buttons.append( "<img src=\"" + iconFolder +  lang.getFileExtension()  + ".png" + "\" height=\"" + iconSize + "\" width=\"" + iconSize + "\">" );
         buttons.append(" </a> \n");
      }


      // generate program in others languages
      for (AbstractLang lang : langs) {
         // The bar is complete before any page is generated, so each page links to every language.
         // Each call catches its own errors, so one failing language is logged and the rest still
         // run.
         generateProgFile(lang, lang.getFileExtension(), lang.getLanguageName(), buttons, imgHtml, problem, relativePath, pathHTML, nameProg, prog, files, language);
      }
    
      StringBuilder io = new StringBuilder();
      List<String> input = problem.input;
      List<String> output = problem.outputTeacher;
      // Rows pair input and outputTeacher by index, so outputTeacher must be at least as long as
      // input or the loop throws. Both values are HTML-encoded.
      for(int i = 0; i< input.size();i++) {
         io.append("<tr>\n");
         io.append("<td><input_output>" + StringEscapeUtils.encodeHtml(input.get(i)) + "</input_output></td>\n" );
         io.append("<td><input_output>" + StringEscapeUtils.encodeHtml(output.get(i)) + "</input_output></td>\n" );
         io.append("\n</tr>");   
      }


      html = html.replace("_TITLE.PAGE_", FileUtils.getFileFromPath(problem.problemFile));
      html = html.replace("_TITLE.EXERCISE_", StringEscapeUtils.encodeHtml(problem.title));
      // The description goes in unencoded, so its markup renders, while the title is encoded.
      html = html.replace("_TEXT.EXERCISE_", problem.description);
      html = html.replace("_IMAGE.EXERCISE_", imgHtml);
      html = html.replace("_BUTTONS_", buttons.toString());
      html = html.replace("_FLOWCHART_", flowcharts.toString());
      html = html.replace("_CODE_", program.getPseudoCode());
      html = html.replace("_IO_", io.toString());
      html = html.replace("_POINTS_", problem.getMaximumPoints() + "");
      html = html.replace("_DIFICULTY_", ProblemInfo.getDificultyName(problem.dificulty));
      html = html.replace("_BEGIN.DATE_", DateUtils.toString(problem.examDateBegin));
      html = html.replace("_END.DATE_", DateUtils.toString(problem.examDateEnd));
      html = html.replace("_LIMIT.TIME_", DateUtils.toString(problem.examTimeLimit));
      html = html.replace("_COPYRIGHT_", problem.copyright);
      html = html.replace("_ALGORITHM_", problem.getSolver().getPseudoCode());
      html = html.replace("_VIDEO.YOUTUBE_", StringEscapeUtils.encodeHtml(problem.videoDemoURL));

      // replaceAll reads its first argument as a regex, so the dots in the token match any
      // character, and its replacement treats $ and backslash specially.
      html = html.replaceAll("_ALGORITHM.VERSION_", Info.getVersion() + " " + Info.getCopyright());


   
      String indexFile = "index.html";

      // CREATE with TRUNCATE_EXISTING replaces an older index completely, so a shorter page leaves
      // none of the old content behind.
      Files.write(Paths.get(pathHTML + nameProg + "/" + indexFile), html.getBytes(StandardCharsets.UTF_8),
            StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
      files.add(new MemoryFile(html, relativePath + nameProg + "/" + indexFile));

      return files;
   }


   /**
    * Renders one language page from exercise_source_code.html, writes the page and the raw source
    * into the program folder, and appends both to files. buttons is only read.
    */
   private static void generateProgFile(AbstractLang lang, String ext, String langName, StringBuilder buttons,
         String imgHtml, Problem problem, String relativePath, String pathHTML, String nameProg, Program prog, 
         List<MemoryFile> files, String language) {
     try {
         String iconFolder = "http://lessons.example/img/langs/";
         String fileName = nameProg + "." + ext;
         // The source is generated once for the page and the disk file; the MemoryFile entry for
         // the source calls getSourceCode again.
         String sourceCode = lang.getSourceCode(prog);
         String htmlCode = HTMLproblemUtils.getHTMLtemplate(language, "exercise_source_code.html");
         htmlCode = htmlCode.replace("_COPYRIGHT_", Info.getVersion() + " " + Info.getCopyright());
         htmlCode = htmlCode.replace("_HEADER_", "<h1>" + nameProg + "</h1>");
         htmlCode = htmlCode.replace("_TITLE_EXERCISE_", StringEscapeUtils.encodeHtml(problem.title));
         htmlCode = htmlCode.replace("_TEXT_EXERCISE_", problem.description);
         htmlCode = htmlCode.replace("_IMG_EXERCISE_", imgHtml);
         htmlCode = htmlCode.replace("_MENU_", buttons.toString());
         htmlCode = htmlCode.replace("_LANGUAGE_", langName);
         htmlCode = htmlCode.replace("_SOURCE_FILE_", fileName);
         // Encoding makes characters such as < and & in the source display as text instead of
         // markup.
         htmlCode = htmlCode.replace("_SOURCE_CODE_", StringEscapeUtils.encodeHtml(sourceCode));
         htmlCode = htmlCode.replace("_LANG_ICON_", iconFolder + lang.getFileExtension() + ".png");

         // The page is named nameProg.ext.html, matching the link built in the button bar.
         FileUtils.writeUTF(pathHTML + nameProg + "/" + fileName + ".html", htmlCode);
         FileUtils.writeUTF(pathHTML + nameProg + "/" + fileName , sourceCode);

         files.add(new MemoryFile(htmlCode, relativePath + nameProg + "/" + nameProg + "." + ext + ".html"));
         files.add(new MemoryFile(lang.getSourceCode(prog), relativePath + nameProg + "/" + nameProg + "." + ext ));

     } catch (Exception e) {
        // The failure is logged under the language name and the method returns normally. Because
        // the list entries are added after the writes, a failed write adds neither entry.
        AlgorithmiLogger.logException(langName, e);
     }
  
  }

}
