package flowchart.utils;

import flowchart.algorithm.Program;
import flowchart.utils.image.ImageUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Plain stand-in for the real flowchart renderer: draws each algorithm of a program (the main
 * one, then each function) as a column of boxes, one per line of code, joined by arrows. Also
 * takes images from the clipboard.
 */
public class FluxImage {

    /**
     * The whole program, its algorithms side by side; zoom is the font size.
     */
    public static Icon getImageIcon(Program p, int zoom) {
        List<ImageIcon> columns = getImageIconAlgorithms(p, zoom);
        int width = 0;
        int height = 0;
        for (ImageIcon column : columns) {
            width += column.getIconWidth();
            height = Math.max(height, column.getIconHeight());
        }
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        int x = 0;
        for (ImageIcon column : columns) {
            g.drawImage(column.getImage(), x, 0, null);
            x += column.getIconWidth();
        }
        g.dispose();
        return new ImageIcon(img);
    }

    /**
     * One picture for each algorithm: the main one, between "start" and "end", then each
     * function, from its "function" line to its "endfunction". size is the font size.
     */
    public static List<ImageIcon> getImageIconAlgorithms(Program p, int size) {
        List<List<String>> algorithms = new ArrayList<>();
        List<String> main = new ArrayList<>();
        main.add("start");
        algorithms.add(main);
        List<String> current = main;
        for (String line : p.code) {
            String txt = line.trim();
            if (txt.startsWith("function ")) {
                current = new ArrayList<>();
                algorithms.add(current);
            }
            if (!txt.isEmpty()) {
                current.add(txt);
            }
        }
        main.add("end");
        List<ImageIcon> images = new ArrayList<>();
        for (List<String> algorithm : algorithms) {
            images.add(new ImageIcon(drawColumn(algorithm, size)));
        }
        return images;
    }

    private static BufferedImage drawColumn(List<String> boxes, int size) {
        Font font = new Font(Font.MONOSPACED, Font.PLAIN, Math.max(1, size));
        Graphics2D scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
        FontMetrics fm = scratch.getFontMetrics(font);
        scratch.dispose();
        int pad = Math.max(2, size / 2);
        int boxWidth = 0;
        for (String box : boxes) {
            boxWidth = Math.max(boxWidth, fm.stringWidth(box));
        }
        boxWidth += 2 * pad;
        int boxHeight = fm.getHeight() + pad;
        int gap = size;
        int width = boxWidth + 2 * pad;
        int height = boxes.size() * (boxHeight + gap) - gap + 2 * pad;

        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setFont(font);
        g.setStroke(new BasicStroke(Math.max(1, size / 12f)));
        int x = pad;
        int y = pad;
        for (int i = 0; i < boxes.size(); i++) {
            g.setColor(new Color(230, 240, 255));
            g.fillRect(x, y, boxWidth, boxHeight);
            g.setColor(Color.BLACK);
            g.drawRect(x, y, boxWidth, boxHeight);
            g.drawString(boxes.get(i), x + pad, y + pad / 2 + fm.getAscent());
            if (i < boxes.size() - 1) {
                int cx = x + boxWidth / 2;
                g.drawLine(cx, y + boxHeight, cx, y + boxHeight + gap);
                g.fillPolygon(new int[] {cx - pad / 2, cx + pad / 2, cx},
                        new int[] {y + boxHeight + gap - pad / 2, y + boxHeight + gap - pad / 2, y + boxHeight + gap}, 3);
            }
            y += boxHeight + gap;
        }
        g.dispose();
        return img;
    }

    /**
     * The image on the clipboard, or null when there is none.
     */
    public static ImageIcon getImageFromClipboard() {
        try {
            Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            if (t != null && t.isDataFlavorSupported(DataFlavor.imageFlavor)) {
                Image img = (Image) t.getTransferData(DataFlavor.imageFlavor);
                return new ImageIcon(ImageUtils.convertToBufferedImage(new ImageIcon(img)));
            }
        } catch (Exception e) {
            // no clipboard, or its content went away: no image
        }
        return null;
    }

    /**
     * Empties the clipboard, so the same image is not taken twice.
     */
    public static void cleanClipboard() {
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null);
        } catch (Exception e) {
            // no clipboard: nothing to clean
        }
    }
}
