/*
 * Publishes a problem as a static exercise or solution site and returns MemoryFile entries with
 * site-relative paths. The solution flag picks the solutions folder over the exercises folder.
 * Solution mode or difficulty 0 adds the solver flowcharts and solver code, plus a page per
 * language. Otherwise the program is cloned and restarted and only the main page is built.
 * saveInDisk guards the image, program and language-file writes, while the raw copy, zip and index
 * are always written. generateProgFile renders one language page using the shared button bar.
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
import java.io.IOException;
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

/**
 * Save Problem in HTML
 */
public class SaveProblemHTML {

   /**
    * Subfolder for the raw program copy; the MemoryFile path spells "src/" literally, so changing
    * this moves only the disk copy.
    */
   public static String SOURCE_CODE = "src";
    public static String IMG_FLOWCHART = "flowchart";

   private static final long serialVersionUID = 201808281917L;

   /**
    * Each template getter returns the named HTML template for the given language from
    * HTMLproblemUtils.
    */
   public static String getTemplateExercise(String language) {
         return HTMLproblemUtils.getHTMLtemplate(language, "exercise_problem.html");
   }
   public static String getTemplateSourceCode(String language) {
         return HTMLproblemUtils.getHTMLtemplate(language, "exercise_source_code.html");
   }

   public static String getTemplateSolution(String language) throws IOException {
         return HTMLproblemUtils.getHTMLtemplate(language, "exercise_solution.html");
   }

   public static String getTemplateVideo(String language) throws IOException {
         return HTMLproblemUtils.getHTMLtemplate(language, "exercise_video.html");
   }


   /**
   * Save the problem as HTML pages and return the generated files.
   */
   public static List<MemoryFile> saveProblem(Program prog, String pathFiles, boolean solution, boolean saveInDisk, String language) throws Exception {
      // dificuldade 0 no HTML mostra a solucao
      Problem problem = prog.myProblem;
      String ID = prog.myProblem.problemID;

      // For ID "p7" with solution true, relativePath becomes SERVER_SOLUTIONS_PATH + "/p7/". path
      // is taken before the ID is appended, which is why disk paths below add ID again.
      String relativePath = Config.SERVER_EXERCISE_PATH + "/"; // folder in SITE
      if (solution)
         relativePath = Config.SERVER_SOLUTIONS_PATH + "/";

      String path = pathFiles + relativePath;

      relativePath = relativePath + ID +"/";

      List<MemoryFile> files = new ArrayList<>();
 
      // Saved before any clone, restart or solver swap, so this copy holds the program as passed
      // in.
      prog.saveInFile(path + ID + "/"+SOURCE_CODE+"/"+prog.myProblem.problemFile);
      files.add(new MemoryFile(prog.getTokens(), relativePath + "src/"+prog.myProblem.problemFile));

      String pathHTML = path + ID + "/";

      String nameProg = FileUtils.getFileWithoutExtension(prog.fileName);
      String html = getTemplateExercise(language);
      // The checks run in order and the video check comes last, so a non-empty videoDemoURL wins
      // even in solution mode. videoDemoURL must be non-null here.
      if (solution || prog.myProblem.dificulty == 0)
         html = getTemplateSolution(language);
      if (!prog.myProblem.videoDemoURL.isEmpty())
         html = getTemplateVideo(language);
  

      // gera image
      // ---------------------------------------------------------
      File imgFile = new File(pathHTML + "/" + nameProg);
      imgFile.mkdirs();
      ImageIcon img = problem.getImage();
      String imgHtml = "";
      // With no image, imgHtml stays empty for the index and the language pages. The MemoryFile
      // entry is added even when saveInDisk skips the JPEG write.
      if (img != null) {
         if (saveInDisk)
            ImageIO.write((BufferedImage) img.getImage(), "jpg",
               new File(pathHTML + "/" +nameProg + "/folder.jpg"));
         files.add(new MemoryFile(img, relativePath + nameProg + "/folder.jpg"));

            imgHtml = "<img src=\"folder.jpg\">";
      }

      StringBuilder flowcharts = new StringBuilder();

      // gera fluxogramas images
      // ---------------------------------------------------------
      Program program = problem.getSolver();

      // In this branch the flowchart string stays empty. The _CODE_ and _ALGORITHM_ placeholders
      // are still filled from the solver in both branches; the template decides whether they
      // appear.
      if (!(solution || prog.myProblem.dificulty == 0)) { // se nao for solucao retira a solucao e faz reset
         prog = prog.getClone();
         // restart runs on the clone, so the reset program, not the caller's instance, feeds the
         // saved file, the zip and the download link.
         prog.restart();
      } else {

         List<ImageIcon> imgs = FluxImage.getImageIconAlgorithms(program, 16);
         for (int i = 0; i < imgs.size(); i++) {
            if (saveInDisk)
               ImageIO.write((BufferedImage) imgs.get(i).getImage(), "png",
                  new File(pathHTML + "/" + nameProg + "/" + IMG_FLOWCHART + i + ".png"));
            files.add(new MemoryFile((BufferedImage) imgs.get(i).getImage(), "png",
                  relativePath + nameProg + "/" + IMG_FLOWCHART + i + ".png"));
            flowcharts.append("\n<img src=\"" + IMG_FLOWCHART + i + ".png\">");
         }
         // Save program (solucao)
         // ---------------------------------------------------------
         prog.setProgramCode(prog.myProblem.getSolver().getClone());
      }

      // Solution pages get the default user and exercise pages the teacher, set just before the
      // program is serialized.
      if (solution)
         prog.myProblem.setUser(UserName.getDefaultUser());
      else
         prog.myProblem.setUser(UserName.TEACHER);

      // Build a List with buttons to languages
      // ---------------------------------------------------------
      StringBuilder buttons = new StringBuilder();

      // program (algorithmi)
      if (saveInDisk)
         FileUtils.saveProgram(prog, pathHTML + nameProg + "/" + problem.problemFile);
      // Tokens reflect whichever state the branch above left: the restarted clone, or the solver
      // copy.
      MemoryFile progFile = new MemoryFile(prog.getTokens(), relativePath + nameProg + "/" + problem.problemFile);
      files.add(progFile);

      
         // original algorithmi
         MemoryFile progZip = Zip.zip(new MemoryFile(prog.getTokens(), problem.problemFile));
         // The zip is saved to disk whether or not saveInDisk is set, then its path is rebased to
         // the relative folder for the list.
         progZip.saveAs(pathHTML + nameProg + "/" + progZip.getFileName());
         progZip.setFilePath(relativePath + nameProg + "/");
         files.add(progZip);

      // Exercise pages skip this block, so buttons stays empty and _BUTTONS_ is replaced with
      // nothing.
      if (solution || prog.myProblem.dificulty == 0) {

         String iconFolder = "http://lessons.example/img/langs/";
         int iconSize = 32;
         buttons.append("\n<a  target=\"_blank\" href=\"" + nameProg + ".html" + "\">");
         buttons.append("<img src=\"" + iconFolder + "run.png\" height=\"" + iconSize + "\" width=\"" + iconSize + "\">");
         buttons.append("</a> \n");
         buttons.append("\n<a href=\"index.html\">");
         buttons.append("<img src=\"" + iconFolder + "solution.png\" height=\"" + iconSize + "\" width=\"" + iconSize + "\">");
         buttons.append("</a> \n");

         // Pseudo-code is inserted first, so its button and page lead.
         List<AbstractLang> langs = AbstractLang.getLanguages();
         langs.add(0, new LanguageSimplifiedPseudoCode());

         for (AbstractLang lang : langs) {
            buttons.append("<a href=\"");
            buttons.append(nameProg + "." + lang.getFileExtension() + ".html\"> ");
            buttons.append( "<img src=\"" + iconFolder +  lang.getFileExtension()  + ".png" + "\" height=\"" + iconSize + "\" width=\"" + iconSize + "\">" );
            buttons.append(" </a> \n");
         }


         // generate program in others languages
         for (AbstractLang lang : langs) {
            // saveInDisk is passed through so each language page follows the same disk rule as the
            // main page.
            generateProgFile(lang, lang.getFileExtension(), lang.getLanguageName(), buttons, imgHtml, problem, relativePath, pathHTML, nameProg, prog, files, saveInDisk, language);
         }
      }
    
      StringBuilder io = new StringBuilder();
      List<String> input = problem.input;
      List<String> output = problem.outputTeacher;
      // Rows pair input with outputTeacher by index, so outputTeacher needs at least as many
      // entries as input. Both values are HTML-encoded.
      for(int i = 0; i< input.size();i++) {
         io.append("<tr>\n");
         io.append("<td><input_output>" + StringEscapeUtils.encodeHtml(input.get(i)) + "</input_output></td>\n" );
         io.append("<td><input_output>" + StringEscapeUtils.encodeHtml(output.get(i)) + "</input_output></td>\n" );
         io.append("\n</tr>");   
      }

      StringBuilder progs = new StringBuilder();
      // The download link targets the base file name of prog.fileName and is labeled with
      // nameProg.
      progs.append("<a href=\"" + FileUtils.getFileFromPath(prog.fileName) + "\" download> " + nameProg + " </a> \n");


      html = html.replace("_TITLE.PAGE_", FileUtils.getFileFromPath(problem.problemFile));
      html = html.replace("_TITLE.EXERCISE_", StringEscapeUtils.encodeHtml(problem.title));
      // The description is inserted raw so its markup renders; the title is encoded.
      html = html.replace("_TEXT.EXERCISE_", problem.description);
      html = html.replace("_IMAGE.EXERCISE_", imgHtml);
      html = html.replace("_BUTTONS_", buttons.toString());
      html = html.replace("_FLOWCHART_", flowcharts.toString());
      html = html.replace("_CODE_", program.getPseudoCode());
      html = html.replace("_IO_", io.toString());
      html = html.replace("_DOWNLOAD_", progs.toString());
      html = html.replace("_POINTS_", problem.getMaximumPoints() + "");
      html = html.replace("_DIFICULTY_", ProblemInfo.getDificultyName(problem.dificulty));
      // Exercise pages show a resolution deadline formatted by ProblemInfo, where exam pages show
      // begin, end and time limit instead.
      html = html.replace("_LIMIT.DATE_", ProblemInfo.formatDate(problem.dateLimitResolution));
      html = html.replace("_COPYRIGHT_", problem.copyright);
      html = html.replace("_ALGORITHM_", problem.getSolver().getPseudoCode());
      html = html.replace("_VIDEO.YOUTUBE_", StringEscapeUtils.encodeHtml(problem.videoDemoURL));


      // replaceAll takes a regex, so the dots in the token match any character, and $ or backslash
      // in the replacement are interpreted.
      html = html.replaceAll("_ALGORITHM.VERSION_", Info.getVersion() + " " + Info.getCopyright());


      
      String indexFile = "index.html";

      // The index is written whatever saveInDisk says. CREATE with TRUNCATE_EXISTING replaces an
      // older file completely.
      Files.write(Paths.get(pathHTML + nameProg + "/" + indexFile), html.getBytes(StandardCharsets.UTF_8),
            StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
      files.add(new MemoryFile(html, relativePath + nameProg + "/" + indexFile));

      return files;
   }

   /**
    * Renders one language page from the source-code template. Disk writes follow saveInDisk, while
    * both MemoryFile entries are always appended.
    */
   private static void generateProgFile(AbstractLang lang, String ext, String langName, StringBuilder buttons,
         String imgHtml, Problem problem, String relativePath, String pathHTML, String nameProg, Program prog,
         List<MemoryFile> files, boolean saveInDisk, String language) {
     try {
         String iconFolder = "http://lessons.example/img/langs/";
         String fileName = nameProg + "." + ext;
         String sourceCode = lang.getSourceCode(prog);
         String htmlCode = getTemplateSourceCode(language).replace("_COPYRIGHT_", Info.getVersion() + " " + Info.getCopyright());
         htmlCode = htmlCode.replace("_HEADER_", "<h1>" + nameProg + "</h1>");
         htmlCode = htmlCode.replace("_TITLE_EXERCISE_", StringEscapeUtils.encodeHtml(problem.title));
         htmlCode = htmlCode.replace("_TEXT_EXERCISE_", problem.description);
         htmlCode = htmlCode.replace("_IMG_EXERCISE_", imgHtml);
         htmlCode = htmlCode.replace("_MENU_", buttons.toString());
         htmlCode = htmlCode.replace("_LANGUAGE_", langName);
         htmlCode = htmlCode.replace("_SOURCE_FILE_", fileName);
         // Encoding makes characters such as < and & in the source display literally.
         htmlCode = htmlCode.replace("_SOURCE_CODE_", StringEscapeUtils.encodeHtml(sourceCode));
         htmlCode = htmlCode.replace("_LANG_ICON_", iconFolder + lang.getFileExtension() + ".png");


         if (saveInDisk)
            FileUtils.writeUTF(pathHTML + nameProg + "/" + fileName + ".html", htmlCode);
         if (saveInDisk)
            FileUtils.writeUTF(pathHTML + nameProg + "/" + fileName , sourceCode);

         // The entry names repeat nameProg.ext, matching the links in the button bar.
         files.add(new MemoryFile(htmlCode, relativePath + nameProg + "/" + nameProg + "." + ext + ".html"));
         files.add(new MemoryFile(lang.getSourceCode(prog), relativePath + nameProg + "/" + nameProg + "." + ext ));

     } catch (Exception e) {
        // Errors are logged under the language name and swallowed. Since the list entries come
        // after the writes, a failed write adds neither entry.
        AlgorithmiLogger.logException(langName, e);
     }
  
  }

}
