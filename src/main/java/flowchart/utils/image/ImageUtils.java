package flowchart.utils.image;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ImageUtils {

    /**
     * The icon painted on an RGB image; with no icon (no sheet image chosen yet) a blank
     * placeholder.
     */
    public static BufferedImage convertToBufferedImage(Icon icon) {
        if (icon == null) {
            return new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        }
        BufferedImage img = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return img;
    }

    public static byte[] getJpegByteArray(ImageIcon img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(convertToBufferedImage(img), "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Scales the image to fit maxW x maxH keeping its proportions. A size not yet laid out (0)
     * keeps the image as it is.
     */
    public static ImageIcon resizeProportional(ImageIcon img, int maxW, int maxH) {
        if (maxW <= 0 || maxH <= 0) {
            return img;
        }
        double scale = Math.min((double) maxW / img.getIconWidth(), (double) maxH / img.getIconHeight());
        int w = Math.max(1, (int) (img.getIconWidth() * scale));
        int h = Math.max(1, (int) (img.getIconHeight() * scale));
        return new ImageIcon(convertToBufferedImage(new ImageIcon(img.getImage().getScaledInstance(w, h, Image.SCALE_SMOOTH))));
    }

    /**
     * Asks for an image file; null when cancelled or unreadable.
     */
    public static ImageIcon selectImageFromFile() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("Images", "jpg", "jpeg", "png", "gif"));
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        try {
            BufferedImage img = ImageIO.read(chooser.getSelectedFile());
            return img == null ? null : new ImageIcon(convertToBufferedImage(new ImageIcon(img)));
        } catch (IOException e) {
            return null;
        }
    }
}
