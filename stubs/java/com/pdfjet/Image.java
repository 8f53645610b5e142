/*
 * Stand-in for pdfjet (not served on Maven Central): a JPEG or PNG picture (imageType 0 or 1; the
 * bytes themselves decide) placed by its top left corner, one pixel to a point unless scaled.
 */
package com.pdfjet;

import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class Image {

    private final PDImageXObject image;
    private float width;
    private float height;
    private float x;
    private float y;

    public Image(PDF pdf, InputStream stream, int imageType) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = stream.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        byte[] bytes = buffer.toByteArray();
        if (bytes.length > 2 && (bytes[0] & 0xff) == 0xFF && (bytes[1] & 0xff) == 0xD8) {
            image = JPEGFactory.createFromByteArray(pdf.doc, bytes);
        } else {
            BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(bytes));
            if (decoded == null) {
                throw new IOException("Unsupported image data");
            }
            image = LosslessFactory.createFromImage(pdf.doc, decoded);
        }
        width = image.getWidth();
        height = image.getHeight();
    }

    public void scaleBy(float factor) {
        scaleBy(factor, factor);
    }

    public void scaleBy(float widthFactor, float heightFactor) {
        width *= widthFactor;
        height *= heightFactor;
    }

    public void setLocation(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void drawOn(Page page) throws Exception {
        float w = width;
        float h = height;
        float left = x;
        float bottom = page.pdfY(y + h);
        page.add(cs -> cs.drawImage(image, left, bottom, w, h));
    }
}
