package JTP;

import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Loads images from the classpath and converts them to screen-compatible translucent images.
 */
public class ImageLoader
{
	// returns an array containing images in the way requested by the arguments
	// generally images can be indexed by call getImages(blah...)[a][b], where "a" is image index and "b" postfix index
	public static BufferedImage[][] getImages(Class currentClass, String imagePath, String imgPrefix, String imgExtension, String[] imgPostfix, String[] names, int requiredImagePostfixLimit) throws IndexOutOfBoundsException, NullPointerException, IOException
	{
		BufferedImage[][] imgs, finalImages;
		String imgLocation;
		URL url;
		
		if (currentClass == null  ||  imagePath == null  ||  imgPrefix == null  ||  imgExtension == null  ||  imgPostfix == null  ||  names == null)
			throw new NullPointerException("one of the parameters is null");
		// Postfixes below requiredImagePostfixLimit must exist; later ones may be missing.
		if (requiredImagePostfixLimit > imgPostfix.length)
			throw new IndexOutOfBoundsException("required image number greater than provided name array size");

		imgs = new BufferedImage[names.length][];
		for (int i = 0; i < names.length; i++)
		{
			imgs[i] = new BufferedImage[imgPostfix.length];
			for (int j = 0; j < imgPostfix.length; j++)
			{
				imgLocation = imagePath + imgPrefix + names[i] + imgPostfix[j] + imgExtension;
				// if image not found and if it is not required, reuse the image of the previous postfix
				if ((url = currentClass.getResource(imgLocation)) == null)
				{
					// With a limit of 0 a missing first image would read index -1 and throw
					// ArrayIndexOutOfBoundsException.
					if (j < requiredImagePostfixLimit)
						throw new IOException("Cannot find " + imgLocation);
					imgs[i][j] = imgs[i][j - 1];
				}
				else
				{
					// load the image
					try {
						imgs[i][j] = ImageIO.read(url);
					} catch (Exception e)
					{
						throw new IOException("Failed to load " + imgLocation);
					}
				}
			}
		}
		// convert images to be generally compatible with current screen
		finalImages = new BufferedImage[names.length][];
		for (int i = 0; i < names.length; i++)
		{
			finalImages[i] = new BufferedImage[imgPostfix.length];
			for (int j = 0; j < imgPostfix.length; j++)
			{
				// Every variant is sized from the postfix-0 image, so larger variants are clipped
				// and smaller ones leave transparent space.
				finalImages[i][j] = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(imgs[i][0].getWidth(), imgs[i][0].getHeight(), Transparency.TRANSLUCENT);
				finalImages[i][j].createGraphics().drawImage(imgs[i][j], 0, 0, null);
			}
		}
		return finalImages;
	}
	
	public static BufferedImage loadImage(URL imgLocation) throws IOException, NullPointerException
	{
		if (imgLocation == null)
			throw new NullPointerException("imgLocation is null");
		
		return ImageIO.read(imgLocation);
	}
}
