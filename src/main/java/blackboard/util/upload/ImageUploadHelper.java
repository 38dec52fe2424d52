/*
 * Decodes an image once with ImageIO, from a file or a stream, and keeps whether it decoded along
 * with its width and height for later checks.
 */
package blackboard.util.upload;

import blackboard.platform.log.LogServiceFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * This is an image helper class that is used for image verification.
 *
 */
public class ImageUploadHelper {

    private boolean _valid = false;
    private int _width;
    private int _height;

    public ImageUploadHelper(File file) {
        try {
            BufferedImage img = ImageIO.read(file);
            // ImageIO.read returns null for data no registered reader understands, so such data
            // counts as invalid without an exception.
            _valid = (img != null);
            if (_valid) {
                _width = img.getWidth();
                _height = img.getHeight();
            }
        } catch (IOException e) {
            LogServiceFactory.getInstance().logDebug("Not able to read the image", e);
            // Read errors are only logged at debug level and leave the image marked invalid.
            _valid = false;
        }
    }
    
    public ImageUploadHelper(InputStream inputStream) {
        try {
            BufferedImage img = ImageIO.read(inputStream);
            _valid = (img != null);
            if (_valid) {
                _width = img.getWidth();
                _height = img.getHeight();
            }
        } catch (IOException e) {
            LogServiceFactory.getInstance().logDebug("Not able to read the image", e);
            _valid = false;
        }
    }

    public boolean isValidImageFile() {
        return _valid;
    }

    /**
     * Both limits are inclusive, so 800x600 within 1024x768 is true. For an invalid image both
     * sizes stay 0, so it also returns true for any non-negative limits.
     */
    public boolean isImageWithinBounds(int widthLimit, int heightLimit) {
        return ((_width <= widthLimit) && (_height <= heightLimit));
    }

    public int getImageHeight() {
        return _height;
    }
    
    public int getImageWidth() {
        return _width;
    }
}
