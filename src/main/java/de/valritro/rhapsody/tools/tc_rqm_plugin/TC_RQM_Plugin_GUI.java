/*
 * Shows a single reused Swing dialog that collects an ETM server URL, project area, user and
 * password, and on OK passes them to RQM_TestScript.create. getInstance builds the frame once and,
 * each time it is reopened from hidden, refills the four fields from the values stored at the last
 * OK. The project area, user and password fields show a gray placeholder that focus handlers clear
 * and restore, guided by per-field "changed" flags that typing or pasting set. The server field
 * keeps its placeholder text while focused. OK runs performPreCheck, which marks bad fields with a
 * red border and logs to the Rhapsody output window, before the values are trimmed and used.
 */
package de.valritro.rhapsody.tools.tc_rqm_plugin;

import com.telelogic.rhapsody.core.RhapsodyAppServer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.Border;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

public class TC_RQM_Plugin_GUI extends JFrame implements ActionListener {
	static final long serialVersionUID = 1l;
	
	/**
	 * Placeholder texts double as "no input" markers: performPreCheck and the focus handlers
	 * compare field text against them, so a user who really typed one of these strings is treated
	 * as having entered nothing.
	 */
	private static final String PLACEHOLDER_SERVER = "https://<etmserver>:<port>/qm";
	private static final String PLACEHOLDER_PROJECTAREA = "<project_area>";
	private static final String PLACEHOLDER_USER = "<username>";
	private static final String PLACEHOLDER_PASSWORD = "<password>";
	
	private static final String HINT_SERVER = "The URL of the IBM Engineering Test Management (ETM) Server. ";
	private static final String HINT_PROJECTAREA = "Name of the project being logged into.";
	private static final String HINT_USER = "Registered ETM user.";
	private static final String HINT_PASSWORD = "Password of the given ETM user.";
	
	
	/**
	 * Values from the last OK, kept across hide/show cycles; getInstance writes them back into the
	 * fields, so the first opening shows the placeholders.
	 */
	private String server = PLACEHOLDER_SERVER;
	private String projectArea = PLACEHOLDER_PROJECTAREA;
	private String user = PLACEHOLDER_USER;
	private String pwd = PLACEHOLDER_PASSWORD;

	/**
	 * Only ever set to true within this class (by typing or paste), so after the first edit a
	 * field's later content is kept on focus unless it is empty or equals its placeholder.
	 */
	private boolean userTextChanged;
	private boolean projectAreaChanged;
	private boolean passwordChanged;

	private JTextField textFieldServer;
	private JTextField textFieldProjectArea;
	private JTextField textFieldUser;
	private JPasswordField textFieldPassword;

	/**
	 * The look-and-feel's default text field border, restored by clearBorder to undo the red error
	 * border of visualizeError.
	 */
	private Border standardBorder;

	private JPopupMenu popupTextField;

	private static String OK = "OK";
	private static String CANCEL = "CANCEL";
		
	private static TC_RQM_Plugin_GUI instance;

	public TC_RQM_Plugin_GUI() {
		setAlwaysOnTop(true);
		setResizable(false);
		setTitle("ETM Connection");
		setBounds(100, 100, 350, 300);

		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		setContentPane(contentPane);
		
		// Eight rows hold four label/field pairs, one component per row.
		JPanel panel = new JPanel(new GridLayout(8, 1));
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(0, 10, 10, 10)));
		contentPane.add(panel);
		contentPane.add(panel, BorderLayout.CENTER);

		JLabel serverLabel = new JLabel("Server");
		serverLabel.setToolTipText(HINT_SERVER);
		panel.add(serverLabel);
		textFieldServer = new JTextField();
		textFieldServer.setText(PLACEHOLDER_SERVER);
		textFieldServer.setColumns(30);
		// Taken before any error border is applied, so it is the unmodified default.
		standardBorder = textFieldServer.getBorder();
		textFieldServer.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				textFieldServer.setForeground(Color.BLACK);
				clearBorder(textFieldServer);
			}

			@Override
			public void focusLost(FocusEvent e) {
				// The server field keeps its placeholder while focused (no clearing on focus), and
				// an empty field falls back to it on exit. A temporary loss, as while the pop-up
				// menu is open, keeps the text for the paste.
				if (!e.isTemporary() && textFieldServer.getText().isEmpty()) {
					textFieldServer.setText(PLACEHOLDER_SERVER);
				}

				// Only the placeholder is grayed; text the user entered keeps the black set on
				// focus gain.
				if (textFieldServer.getText().equals(PLACEHOLDER_SERVER)) {
					textFieldServer.setForeground(Color.GRAY);
				}
			}
		});
		panel.add(textFieldServer);

		JLabel projectAreaLabel = new JLabel("Project Area");
		projectAreaLabel.setToolTipText(HINT_PROJECTAREA);
		panel.add(projectAreaLabel);
		textFieldProjectArea = new JTextField();
		panel.add(textFieldProjectArea);
		textFieldProjectArea.setColumns(30);
		// Starts gray but empty; getInstance supplies the placeholder text after the frame is
		// shown.
		textFieldProjectArea.setForeground(Color.GRAY);
		textFieldProjectArea.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				textFieldProjectArea.setForeground(Color.BLACK);
				// Clears the field unless it holds edited text: e.g. after typing "Proj", changed
				// is true and the text is neither empty nor the placeholder, so "Proj" stays.
				if (!isProjectAreaChanged() || textFieldProjectArea.getText().isEmpty() || textFieldProjectArea.getText().equals(PLACEHOLDER_PROJECTAREA)) {
					textFieldProjectArea.setText("");
				}
				clearBorder(textFieldProjectArea);
			}

			@Override
			public void focusLost(FocusEvent e) {
				// A temporary focus loss, such as opening the pop-up menu, skips the restore so a
				// paste lands in the cleared field rather than after the placeholder.
				if (!e.isTemporary() && (!isProjectAreaChanged() || textFieldProjectArea.getText().isEmpty() || textFieldProjectArea.getText().equals(PLACEHOLDER_PROJECTAREA))) {
					textFieldProjectArea.setForeground(Color.GRAY);
					textFieldProjectArea.setText(PLACEHOLDER_PROJECTAREA);
				}
			}
		});
		// keyTyped marks the field as edited; only this and the paste action raise the flag.
		textFieldProjectArea.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {

				setProjectAreaChanged(true);
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});

		JLabel userLabel = new JLabel("User");
		userLabel.setToolTipText(HINT_USER);
		panel.add(userLabel);
		textFieldUser = new JTextField();
		panel.add(textFieldUser);
		textFieldUser.setColumns(30);
		textFieldUser.setForeground(Color.GRAY);
		textFieldUser.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				textFieldUser.setForeground(Color.BLACK);
				if (!isUserTextChanged() || textFieldUser.getText().isEmpty() || textFieldUser.getText().equals(PLACEHOLDER_USER)) {
					textFieldUser.setText("");
				}

				clearBorder(textFieldUser);
			}

			@Override
			public void focusLost(FocusEvent e) {

				if (!e.isTemporary() && (!isUserTextChanged() || textFieldUser.getText().isEmpty() || textFieldUser.getText().equals(PLACEHOLDER_USER))) {
					textFieldUser.setForeground(Color.GRAY);
					textFieldUser.setText(PLACEHOLDER_USER);
				}
			}
		});
		textFieldUser.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
				setUserTextChanged(true);
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});

		JLabel passwordLabel = new JLabel("Password");
		passwordLabel.setToolTipText(HINT_PASSWORD);
		panel.add(passwordLabel);
		textFieldPassword = new JPasswordField();
		panel.add(textFieldPassword);
		textFieldPassword.setColumns(30);
		textFieldPassword.setForeground(Color.GRAY);
		// Echo character 0 disables masking so the placeholder reads as text; focus gain switches
		// to '*' and a placeholder restore switches back.
		textFieldPassword.setEchoChar((char) 0);
		textFieldPassword.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				textFieldPassword.setForeground(Color.BLACK);
				if (!isPasswordChanged() || textFieldPassword.getPassword().length == 0 || Arrays.equals(textFieldPassword.getPassword(), PLACEHOLDER_PASSWORD.toCharArray())) {
					textFieldPassword.setText("");
				}

				textFieldPassword.setEchoChar('*');
				clearBorder(textFieldPassword);
			}

			@Override
			public void focusLost(FocusEvent e) {
				if (!e.isTemporary() && (!isPasswordChanged() || textFieldPassword.getPassword().length == 0 || Arrays.equals(textFieldPassword.getPassword(), PLACEHOLDER_PASSWORD.toCharArray()))) {
					textFieldPassword.setForeground(Color.GRAY);
					textFieldPassword.setText(PLACEHOLDER_PASSWORD);
					textFieldPassword.setEchoChar((char) 0);
				}
			}

		});
		textFieldPassword.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
				setPasswordChanged(true);
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});

		GridLayout buttonLayout = new GridLayout(1, 2);
		// A wide gap pushes OK and Cancel toward opposite sides of the 350-pixel-wide frame.
		buttonLayout.setHgap(150);
		JPanel buttonPanel = new JPanel(buttonLayout);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		JButton btnOk = new JButton("OK");
		btnOk.setActionCommand(OK);
		btnOk.addActionListener(this);
		buttonPanel.add(btnOk);
		JButton btnCancel = new JButton("Cancel");
		btnCancel.setActionCommand(CANCEL);
		btnCancel.addActionListener(this);
		buttonPanel.add(btnCancel);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);

		// Icon file is located relative to the Rhapsody installation root reported by the running
		// application.
		ImageIcon img = new ImageIcon(RhapsodyAppServer.getActiveRhapsodyApplication().getOMROOT() + "/../TestConductor/gemdi.jpg");
		setIconImage(img.getImage());

		// One pop-up menu serves all four fields; the DefaultEditorKit actions act on the text
		// component the event names, or else on the focused one.
		popupTextField = new JPopupMenu();
		JMenuItem cutMenuItem = new JMenuItem(new DefaultEditorKit.CutAction());
		cutMenuItem.setText("Cut");
		cutMenuItem.setMnemonic(KeyEvent.VK_T);
		popupTextField.add(cutMenuItem);
		JMenuItem copyMenuItem = new JMenuItem(new DefaultEditorKit.CopyAction());
		copyMenuItem.setText("Copy");
		copyMenuItem.setMnemonic(KeyEvent.VK_C);
		popupTextField.add(copyMenuItem);
		JMenuItem pasteMenuItem = new JMenuItem(new DefaultEditorKit.PasteAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// A pasted value counts as typed, so the focus handlers keep it.
				JTextComponent target = getTextComponent(e);
				// The target is looked up before super performs the paste; then only the flag of
				// that field is raised, and the other flags keep their values through the OR.
				super.actionPerformed(e);
				setUserTextChanged(isUserTextChanged() || target == textFieldUser);
				setPasswordChanged(isPasswordChanged() || target == textFieldPassword);
				setProjectAreaChanged(isProjectAreaChanged() || target == textFieldProjectArea);
			}
		});
		pasteMenuItem.setText("Paste");
		pasteMenuItem.setMnemonic(KeyEvent.VK_P);
		popupTextField.add(pasteMenuItem);
		textFieldServer.addMouseListener(new PopupListener(popupTextField));
		textFieldUser.addMouseListener(new PopupListener(popupTextField));
		textFieldPassword.addMouseListener(new PopupListener(popupTextField));
		textFieldProjectArea.addMouseListener(new PopupListener(popupTextField));
	}

	/**
	 * Lazily creates the single frame, setting the system look and feel first so the components
	 * are built with it.
	 */
	public static TC_RQM_Plugin_GUI getInstance() {

		if (instance == null) {
			try {
				// A failed look-and-feel change is ignored and Swing's current look and feel stays
				// in use.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			}

            instance = new TC_RQM_Plugin_GUI();
        }

		// Refilling only when hidden means a call while the dialog is open leaves the user's
		// unsaved edits in place.
		if (!instance.isVisible()) {
			instance.setVisible(true);
			instance.textFieldServer.setText(instance.server);
			instance.textFieldProjectArea.setText(instance.projectArea);
			instance.textFieldUser.setText(instance.user);
			instance.textFieldPassword.setText(instance.pwd);
		}

		return instance;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		String cmd = e.getActionCommand();

		// Field texts are stored before the check, so even a failed check replaces the stored
		// values, including placeholder texts.
		if (TC_RQM_Plugin_GUI.OK.equals(cmd)) {

			server = textFieldServer.getText();
			projectArea = textFieldProjectArea.getText();
			user = textFieldUser.getText();

			// The password is neither trimmed nor checked for a URL form, only for being empty or
			// the placeholder.
			pwd = String.valueOf(textFieldPassword.getPassword());

			// On failure the frame stays open with red borders; since it remains visible, a later
			// getInstance does not overwrite the fields.
			if (!performPreCheck()) {
				return;
			}

			setVisible(false);
			// Only space characters are stripped, one per loop pass, e.g. "  host  " becomes
			// "host"; tabs and other whitespace remain. The trimmed values are what the next
			// reopening shows.
			while (server.startsWith(" ")) {
				server = server.substring(1);
			}
			while (server.endsWith(" ")) {
				server = server.substring(0, server.length() - 1);
			}
			while (projectArea.startsWith(" ")) {
				projectArea = projectArea.substring(1);
			}
			while (projectArea.endsWith(" ")) {
				projectArea = projectArea.substring(0, projectArea.length() - 1);
			}
			while (user.startsWith(" ")) {
				user = user.substring(1);
			}
			while (user.endsWith(" ")) {
				user = user.substring(0, user.length() - 1);
			}

			// Argument order differs from the field order in the dialog: user, password, server,
			// project area.
			new RQM_TestScript().create(user, pwd, server, projectArea);

		} else if (TC_RQM_Plugin_GUI.CANCEL.equals(cmd)) {
			setVisible(false);
		}

	}

	/**
	 * Runs every check even after one fails, so all invalid fields are marked and logged in one
	 * pass, and returns true only if none failed. It reads the raw field text, before any
	 * trimming.
	 */
	private boolean performPreCheck() {
		boolean returnValue = true;

		// A blank line separates this run's messages from earlier output.
		RhapsodyAppServer.getActiveRhapsodyApplication().writeToOutputWindow("Log", " \n");
		// Check for server
		if (textFieldServer.getText().isEmpty() || textFieldServer.getText().equals(PLACEHOLDER_SERVER)) {
			returnValue = false;
			visualizeError(textFieldServer);
			RhapsodyAppServer.getActiveRhapsodyApplication().writeToOutputWindow("Log", "Please enter a ETM Server URL! \n");
		} else {
			try {
				// Only the URL syntax is checked; a value with no scheme or an unknown protocol
				// throws MalformedURLException, and no connection is made.
				new URL(textFieldServer.getText());
			} catch (MalformedURLException e) {
				returnValue = false;
				visualizeError(textFieldServer);
				RhapsodyAppServer.getActiveRhapsodyApplication().writeToOutputWindow("Log", "Please enter a valid ETM Server URL! \n");
			}
		}

		// Check for user
		if (textFieldUser.getText().isEmpty() || textFieldUser.getText().equals(PLACEHOLDER_USER)) {
			returnValue = false;
			visualizeError(textFieldUser);
			RhapsodyAppServer.getActiveRhapsodyApplication().writeToOutputWindow("Log", "Please enter a ETM user! \n");
		}

		// Check for password
		if (textFieldPassword.getPassword().length == 0 || Arrays.equals(textFieldPassword.getPassword(), PLACEHOLDER_PASSWORD.toCharArray())) {
			returnValue = false;
			visualizeError(textFieldPassword);
			RhapsodyAppServer.getActiveRhapsodyApplication().writeToOutputWindow("Log", "Please enter a ETM password! \n");
		}

		// Check for project area
		if (textFieldProjectArea.getText().isEmpty() || textFieldProjectArea.getText().equals(PLACEHOLDER_PROJECTAREA)) {
			returnValue = false;
			visualizeError(textFieldProjectArea);
			RhapsodyAppServer.getActiveRhapsodyApplication().writeToOutputWindow("Log", "Please enter a ETM Project Area! \n");
		}

		return returnValue;
	}

	private void visualizeError(JTextField param) {
		param.setBorder(BorderFactory.createLineBorder(Color.RED));
	}
	
	private void clearBorder(JTextField textFieldToClear) {
		textFieldToClear.setBorder(standardBorder);
	}

	/**
	 * Flag accessors are used by the anonymous listeners and the paste action built in the
	 * constructor.
	 */
	public boolean isUserTextChanged() {
		return userTextChanged;
	}

	public void setUserTextChanged(boolean userTextChanged) {
		this.userTextChanged = userTextChanged;
	}

	public boolean isProjectAreaChanged() {
		return projectAreaChanged;
	}

	public void setProjectAreaChanged(boolean projectAreaChanged) {
		this.projectAreaChanged = projectAreaChanged;
	}

	public boolean isPasswordChanged() {
		return passwordChanged;
	}

	public void setPasswordChanged(boolean passwordChanged) {
		this.passwordChanged = passwordChanged;
	}

	/**
	 * Opens the shared menu at the click point on a right-click or other platform pop-up gesture.
	 */
	private class PopupListener extends MouseAdapter {
		JPopupMenu itsMenu;

		PopupListener(JPopupMenu menu) {
			itsMenu = menu;
		}

		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			// Checked on both press and release because which of the two events reports the pop-up
			// trigger depends on the platform.
			if (e.isPopupTrigger()) {
				itsMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
}
