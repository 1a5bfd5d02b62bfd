// Stand-in for Aptana Studio 3's SWTUtils.
package com.aptana.ui.util;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

public class SWTUtils {
	/** The image scaled to fit within width x height, keeping its ratio; a smaller image stays as it is. */
	public static Image scaleImage(Image image, double width, double height) {
		ImageData data = image.getImageData();
		double ratio = Math.min(1, Math.min(width / data.width, height / data.height));
		if (ratio >= 1) {
			return image;
		}
		return new Image(image.getDevice(),
				data.scaledTo(Math.max(1, (int) (data.width * ratio)), Math.max(1, (int) (data.height * ratio))));
	}
}
