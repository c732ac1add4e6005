/*
 * Drives the Swing window through its private fields by reflection: it types paths and sizes into
 * the text fields, queues a click on Start Partitioning, and polls for the dialog the run opens.
 * Each test gets a fresh window and a temporary output folder, and the window is disposed
 * afterwards; every test is skipped when no display is available. The tests check the success
 * message and the written blocks, that a coefficient typed while its box is unchecked changes
 * nothing, that an empty source gives an error dialog and leaves the window open, and that the
 * target-folder checkbox switches which fields are enabled.
 */
package fr.dorvetor.taxopart.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.api.Assumptions;

/**
 * Needs a display: .ci/run gives it one with Xvfb.
 */
public class TaxoPartGUITest {
	/**
	 * Set in open only when a display exists, so close checks for null before disposing.
	 */
	private TaxoPartGUI gui;

	@TempDir
	Path out;

	@BeforeEach
	public void open() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		gui = new TaxoPartGUI();
	}

	@AfterEach
	public void close() {
		if (gui != null)
			gui.getFrame().dispose();
	}

	/**
	 * Looks the field up by name on TaxoPartGUI; a renamed field makes the test fail here with
	 * NoSuchFieldException.
	 */
	private Object field(String name) throws Exception {
		Field f = TaxoPartGUI.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(gui);
	}

	private void type(String name, String text) throws Exception {
		((JTextField) field(name)).setText(text);
	}

	/** Presses Start Partitioning, then reads and closes the dialog it opens: its title and message. */
	private String[] start() throws Exception {
		// The click is queued on the event thread while this thread polls, so a dialog that blocks
		// its caller until closed cannot hang the test.
		SwingUtilities.invokeLater(() -> {
			try {
				((AbstractButton) field("partitioningProcess")).doClick();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Up to 600 rounds of 100 ms, about a minute, for the partitioning to finish and its
		// dialog to show.
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					JDialog dialog = (JDialog) w;
					// Takes the dialog's first content component to be a JOptionPane, as a message
					// dialog built by JOptionPane is; title and message are read before it is
					// disposed.
					JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
					String[] shown = {dialog.getTitle(), String.valueOf(pane.getMessage())};
					// Disposed on the event thread and waited for, so no dialog is still showing
					// when the next test polls.
					SwingUtilities.invokeAndWait(dialog::dispose);
					return shown;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}

	/** The test ontologies, the output folder and both block sizes. */
	private void fillIn(String size) throws Exception {
		type("file1", new File("src/test/resources/source.owl").getAbsolutePath());
		type("file2", new File("src/test/resources/target.owl").getAbsolutePath());
		type("outfolder", out.toString());
		type("sizeSource", size);
		type("sizeTarget", size);
	}

	@Test
	public void startPartitioningWritesTheBlocks() throws Exception {
		fillIn("6");
		String[] shown = start();
		assertEquals("Information", shown[0]);
		assertTrue(shown[1].matches("Partitioning done successfully \\(Runtime = [0-9.]+ second\\(s\\)\\)"), shown[1]);
		assertTrue(out.resolve("log/anchors.txt").toFile().exists());
		assertTrue(out.resolve("Source").toFile().list().length > 0);
		assertTrue(out.resolve("Target").toFile().list().length > 0);
	}

	@Test
	public void anUncheckedCoefficientIsNotApplied() throws Exception {
		fillIn("3");
		// the box is unchecked: a coefficient of 3 would grow the blocks and leave no single class
		type("coeffMaxSize", "3");
		assertEquals("Information", start()[0]);
		assertTrue(Arrays.stream(out.resolve("Source").toFile().list()).anyMatch(name -> name.startsWith("single_")));
	}

	@Test
	public void emptySourceShowsTheErrorDialog() throws Exception {
		type("outfolder", out.toString());
		assertEquals("Error", start()[0]);
		assertTrue(gui.getFrame().isShowing());
	}

	@Test
	public void targetFolderCheckboxSwapsTheTargetFields() throws Exception {
		((AbstractButton) field("useTargFolderButton")).doClick();
		assertTrue(((JTextField) field("targfolder")).isEnabled());
		assertFalse(((JTextField) field("file2")).isEnabled());
		assertFalse(((JTextField) field("sizeTarget")).isEnabled());
	}
}
