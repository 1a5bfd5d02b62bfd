package com.prirovio.ui;

import java.awt.Rectangle;
import java.awt.Robot;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Captures a screen rectangle into name.format in a folder of its own, on a thread of its own, and hands
 * the file's path to the handler; a failed capture hands over defaultName.
 */
public class ScreenShot {
	public static final String defaultName = "ScreenShot.failed";

	public ScreenShot(final String name, final String format, final Rectangle area, final ScreenShotHandler handler) {
		new Thread(new Runnable() {
			public void run() {
				String path = defaultName;
				try {
					File file = new File(Files.createTempDirectory("screenshot").toFile(), name + "." + format);
					ImageIO.write(new Robot().createScreenCapture(area), format, file);
					path = file.getAbsolutePath();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				handler.getScreenShotPath(path);
			}
		}, "screenshot").start();
	}
}
