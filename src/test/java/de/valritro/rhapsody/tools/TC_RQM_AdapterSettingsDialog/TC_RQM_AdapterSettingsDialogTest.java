/*
 * Drives the adapter settings window through its main method and its Swing components. It checks
 * that a config file fills the fields, that Connect starts the adapter against a local EtmServer
 * and Terminate stops it, that empty fields are reported without starting a process, and that
 * values pasted through the context menu survive a focus change. open starts a window and collects
 * its component tree, which component, textField, fieldTexts and click then search in tree order.
 * Component actions run on the event thread through invokeAndWait, while the wait helpers poll
 * from the test thread.
 */
package de.valritro.rhapsody.tools.TC_RQM_AdapterSettingsDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import etm.EtmServer;

public class TC_RQM_AdapterSettingsDialogTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private TC_RQM_AdapterSettingsDialog dialog;

	private List<Component> components = new ArrayList<Component>();

	/**
	 * Every frame is disposed so that a window from one test cannot be found by open in the next
	 * test.
	 */
	@After
	public void tearDown()
	{
		for (Frame frame : Frame.getFrames())
		{
			frame.dispose();
		}
	}

	@Test
	public void configFileValuesReachTheFields() throws Exception
	{
		// The order is the window order of the text fields without the password field, as
		// fieldTexts collects them.
		String[] expected = { "http://localhost:9443/qm", "alice", "tc-adapter-1", "Test Area", "Lab adapter", "10" };
		// Colons are escaped with a backslash in the properties format. The same values then
		// follow in the XML properties format.
		open(config("adapter.properties", "rqm.repository=http\\://localhost\\:9443/qm", "rqm.user=alice",
				"rqm.adapterId=tc-adapter-1", "rqm.ProjectArea=Test Area", "rqm.adapterName=Lab adapter", "rqm.sleepTime=10"));
		assertArrayEquals(expected, fieldTexts());
		open(config("adapter.xml", "<properties>", "<entry key=\"rqm.repository\">http://localhost:9443/qm</entry>",
				"<entry key=\"rqm.user\">alice</entry>", "<entry key=\"rqm.adapterId\">tc-adapter-1</entry>",
				"<entry key=\"rqm.ProjectArea\">Test Area</entry>", "<entry key=\"rqm.adapterName\">Lab adapter</entry>",
				"<entry key=\"rqm.sleepTime\">10</entry>", "</properties>"));
		assertArrayEquals(expected, fieldTexts());
	}

	@Test
	public void connectRunsTheAdapterUntilTerminated() throws Exception
	{
		// Port 0 lets the system pick a free port, and getPort gives the chosen port for the
		// repository URL.
		EtmServer etm = new EtmServer(0, "alice", "secret", "Test Area");
		try
		{
			open(config("adapter.properties", "rqm.repository=http\\://localhost\\:" + etm.getPort() + "/qm",
					"rqm.user=alice", "rqm.adapterId=tc-adapter-1", "rqm.ProjectArea=Test Area"));
			SwingUtilities.invokeAndWait(new Runnable()
				{
					@Override
					public void run()
					{
						// The password is not in the config file, so it is typed into the field on
						// the event thread.
						component(JPasswordField.class).setText("secret");
					}
				});
			click("Connect Adapter");
			waitForStatus("Running");
			// The adapter's output reaches the area on the event thread
			SwingUtilities.invokeAndWait(new Runnable()
				{
					@Override
					public void run()
					{
					}
				});
			// The empty task queued above returns only after the events queued before it have run,
			// so output appended earlier is in the area by now.
			assertTrue(component(JTextArea.class).getText().contains("The adapter is now connected"));
			click("Terminate Adapter");
			waitForStatus("Not Running");
		} finally
		{
			// The process is destroyed here too, so a failed assertion leaves no adapter running.
			// getPrc is null when no process was started.
			if (adapterCall().getPrc() != null)
			{
				adapterCall().getPrc().destroy();
			}
			etm.stop();
		}
	}

	@Test
	public void connectWithEmptyFieldsListsThemAndStartsNothing() throws Exception
	{
		// A config file that does not exist is given, so every field is expected to start empty.
		open(new File(folder.getRoot(), "missing.properties"));
		click("Connect Adapter");
		String status = component(JTextArea.class).getText();
		for (String message : new String[] { "please enter a valid URL!", "please enter a username!", "please enter a password!",
				"Please enter a Adapter ID!", "Please enter a project area!" })
		{
			assertTrue(message, status.contains(message));
		}
		// A null process shows that Connect started nothing.
		assertNull(adapterCall().getPrc());
	}

	@Test
	public void valuesPastedWithTheMenuStayWhenTheFieldIsLeft() throws Exception
	{
		open(new File(folder.getRoot(), "missing.properties"));
		// Index 1 is the user field, because textField counts the password field. Index 3, the
		// adapter id, only serves to take the focus away.
		JTextField username = textField(1);
		JPasswordField password = component(JPasswordField.class);
		pasteWithMenu(username, "bob");
		pasteWithMenu(password, "secret");
		focus(textField(3));
		assertEquals("bob", username.getText());
		assertEquals("secret", new String(password.getPassword()));
	}

	// Right click into the focused field, then Paste; the open menu holds the focus meanwhile
	private void pasteWithMenu(final JTextField field, String text) throws Exception
	{
		// Paste reads the system clipboard, so the text is put there before the menu is opened.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
		focus(field);
		SwingUtilities.invokeAndWait(new Runnable()
			{
				@Override
				public void run()
				{
					// A right-button release at 5,5 with popupTrigger set asks the field for its
					// context menu.
					field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, true,
							MouseEvent.BUTTON3));
				}
			});
		// While the menu is open the root pane holds the focus, so the item is chosen only after
		// the focus has moved there.
		waitForFocus(dialog.getRootPane());
		SwingUtilities.invokeAndWait(new Runnable()
			{
				@Override
				public void run()
				{
					// Cut, Copy, Paste
					Component paste = ((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponent(2);
					// The Paste item is taken before the path is cleared, because clearing the
					// path closes the menu and empties the selected path.
					MenuSelectionManager.defaultManager().clearSelectedPath();
					((JMenuItem) paste).doClick();
				}
			});
		// After the paste, the focus has to come back to the field before the next step.
		waitForFocus(field);
	}

	private void focus(final Component component) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
			{
				@Override
				public void run()
				{
					component.requestFocus();
				}
			});
		waitForFocus(component);
	}

	private void waitForFocus(Component component) throws Exception
	{
		// Polls at most 50 times at 100 ms, about 5 seconds, then asserts, so a timeout reports
		// the actual focus owner.
		for (int i = 0; i < 50 && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != component; i++)
		{
			Thread.sleep(100);
		}
		assertEquals(component, KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
	}

	// In window order: server URL, user, password, adapter id, ...
	private JTextField textField(int index)
	{
		// JPasswordField extends JTextField, so the password field is counted here, unlike in
		// fieldTexts.
		List<JTextField> fields = new ArrayList<JTextField>();
		for (Component component : components)
		{
			if (component instanceof JTextField)
			{
				fields.add((JTextField) component);
			}
		}
		return fields.get(index);
	}

	private RQMAdapterCall adapterCall() throws Exception
	{
		// The process handle is kept in the dialog's private field ac, so it is read by
		// reflection.
		Field ac = TC_RQM_AdapterSettingsDialog.class.getDeclaredField("ac");
		ac.setAccessible(true);
		return (RQMAdapterCall) ac.get(dialog);
	}

	private File config(String name, String... lines) throws Exception
	{
		File file = new File(folder.getRoot(), name);
		// The lines are joined with newlines and written as UTF-8 into the temporary folder, which
		// the rule empties after each test.
		Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
		return file;
	}

	// Starts the window as its main does, with the tool's installation stand-in
	private void open(File config) throws Exception
	{
		// Each call opens a new window. The newest one is found as a displayable window that is
		// not the one already held, because earlier windows of the same test stay open.
		TC_RQM_AdapterSettingsDialog.main(new String[] { config.getPath(), "stubs/rhapsody", "stubs/rhapsody", "30", "60" });
		for (Frame frame : Frame.getFrames())
		{
			if (frame.isDisplayable() && frame != dialog && frame instanceof TC_RQM_AdapterSettingsDialog)
			{
				dialog = (TC_RQM_AdapterSettingsDialog) frame;
			}
		}
		components.clear();
		collect(dialog.getContentPane());
	}

	/**
	 * Depth-first, with each parent before its children, which gives the window order that the
	 * index lookups rely on.
	 */
	private void collect(Container container)
	{
		for (Component component : container.getComponents())
		{
			components.add(component);
			if (component instanceof Container)
			{
				collect((Container) component);
			}
		}
	}

	/**
	 * Returns the first component of the type in tree order, or null when there is none.
	 */
	private <T> T component(Class<T> type)
	{
		for (Component component : components)
		{
			if (type.isInstance(component))
			{
				return type.cast(component);
			}
		}
		return null;
	}

	// Server URL, user, adapter id, project area, adapter name and sleep time
	private String[] fieldTexts()
	{
		List<String> texts = new ArrayList<String>();
		for (Component component : components)
		{
			if (component instanceof JTextField && !(component instanceof JPasswordField))
			{
				texts.add(((JTextField) component).getText());
			}
		}
		return texts.toArray(new String[0]);
	}

	private void click(final String text) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
			{
				@Override
				public void run()
				{
					// Every button whose text matches exactly is clicked. A text that matches no
					// button clicks nothing.
					for (Component component : components)
					{
						if (component instanceof JButton && ((JButton) component).getText().equals(text))
						{
							((JButton) component).doClick();
						}
					}
				}
			});
	}

	// The window polls the adapter every 500 ms
	private void waitForStatus(String status) throws Exception
	{
		JLabel label = null;
		for (Component component : components)
		{
			// "Running" and "Not Running" both end in "Running", so the status label is found in
			// either state.
			if (component instanceof JLabel && ((JLabel) component).getText().endsWith("Running"))
			{
				label = (JLabel) component;
			}
		}
		// Polls at most 60 times at 500 ms, about 30 seconds, before the assertion.
		for (int i = 0; i < 60 && !label.getText().equals(status); i++)
		{
			Thread.sleep(500);
		}
		assertEquals(status, label.getText());
	}
}
