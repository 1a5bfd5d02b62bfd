/*
 * Tests the feedback dialog against a test server that stores each submission as a numbered folder
 * under a feedback directory, whose base comes from a system property. Each test opens the dialog
 * without blocking and fills its text field. It then presses send and reads the message label,
 * where null means the dialog closed. Counting the folders before and after shows whether anything
 * was sent.
 */
package com.prirovio.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

import com.prirovio.ui.DiscussDialog;
import com.prirovio.ui.Messages;

public class FeedbackTest {
	private static final File FEEDBACK = new File(System.getProperty("prirovio.tests.server"), "feedback");
	private DiscussDialog dialog;

	@After
	public void close() {
		// getShell is null once the dialog has closed, so close is only called on a dialog that is
		// still open.
		if (dialog != null && dialog.getShell() != null) {
			dialog.close();
		}
	}

	private DiscussDialog open(String content) {
		dialog = new DiscussDialog(UI.window().getShell());
		dialog.setBlockOnOpen(false);
		dialog.open();
		((Text) UI.field(dialog, "text")).setText(content);
		return dialog;
	}

	/**
	 * Presses send and waits up to 15 s for the dialog to close, or for the label to differ both
	 * from its previous text and from Messages.DiscussDialog_1. Returns the label text, or null
	 * when the dialog closed.
	 */
	private String send() {
		Label message = UI.field(dialog, "messageLabel");
		String before = message.getText();
		UI.press(UI.field(dialog, "button_ok"));
		UI.waitUntil("an answer", 15000, () -> dialog.getShell() == null || !message.getText().equals(before)
				&& !message.getText().equals(Messages.DiscussDialog_1));
		return dialog.getShell() == null ? null : message.getText();
	}

	private static int sent() {
		// File.list gives null when the directory does not exist, which counts as 0.
		String[] names = FEEDBACK.list();
		return names == null ? 0 : names.length;
	}

	@Test
	public void sendsTextAndScreenshotToTheServerAndCloses() throws Exception {
		int before = sent();
		open("反馈内容");
		assertEquals(null, send());
		assertEquals(before + 1, sent());
		// Submissions are numbered from 1, so with 3 folders before, the new one is folder 4.
		File received = new File(FEEDBACK, String.valueOf(before + 1));
		Properties fields = new Properties();
		try (InputStreamReader r = new InputStreamReader(new FileInputStream(new File(received, "fields.properties")), StandardCharsets.UTF_8)) {
			fields.load(r);
		}
		assertEquals("反馈内容", fields.getProperty("content"));
		assertTrue(fields.containsKey("email"));
		assertTrue(fields.getProperty("osname").startsWith(System.getProperty("os.name")));
		byte[] png = Files.readAllBytes(new File(received, "ScreenShot").toPath());
		// A PNG file starts with one byte that is not a letter, followed by the ASCII letters PNG,
		// so bytes 1 to 3 must read "PNG".
		assertEquals("PNG", new String(png, 1, 3, StandardCharsets.ISO_8859_1));
	}

	@Test
	public void checksTheInputBeforeSendingAnything() throws Exception {
		int before = sent();
		// A blank text, a missing picture path and then an existing file that is not an image must
		// each be refused with its own message, and nothing may reach the server.
		open(" ");
		assertEquals(Messages.DiscussDialog_8, send());
		((Text) UI.field(dialog, "text")).setText("text");
		((Button) UI.field(dialog, "sendManuallyScreenShotButton")).setSelection(true);
		((Text) UI.field(dialog, "fileManuallyText")).setText("/no/such/picture.png");
		assertEquals("图片文件不存在，请确认！", send());
		// A new empty .txt file exists, so the existence check passes and only the format check
		// can fail.
		File notAnImage = File.createTempFile("notes", ".txt");
		((Text) UI.field(dialog, "fileManuallyText")).setText(notAnImage.getPath());
		assertEquals("图片文件格式不正确，请确认！", send());
		assertEquals(before, sent());
	}

	@Test
	public void sendsOffTheUIThreadAndTellsWhenTheServerFails() throws Exception {
		open("text");
		assertEquals(Messages.DiscussDialog_2, UI.dropRequestWhileTheUIRuns(this::send));
	}
}
