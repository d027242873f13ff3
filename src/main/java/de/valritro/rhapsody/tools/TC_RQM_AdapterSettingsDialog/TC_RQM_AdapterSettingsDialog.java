package de.valritro.rhapsody.tools.TC_RQM_AdapterSettingsDialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * The Class TC_RQM_AdapterSettingsDialog. A user interface that collects the parameters needed to connect the
 * TestConductor adapter to the ETM server, and starts or terminates the adapter.
 */
public class TC_RQM_AdapterSettingsDialog extends JFrame implements ActionListener
{
	/** The Constant serialVersionUID. */
	static final long serialVersionUID = 1L;

	/** The text field Repository. **/
	private JTextField textFieldRepository;

	/** The text field username. **/
	private JTextField textFieldUsername;

	/** The text field Adapter ID. **/
	private JTextField textFieldAdapterID;

	/** The text field ProjectArea. **/
	private JTextField textFieldProjectArea;

	/** The text field Sleep Time. **/
	private JTextField textFieldSleepTime;

	/** The text field Adapter Name. **/
	private JTextField textFieldAdapterName;

	/** The password field. **/
	private JPasswordField passwordField;

	/** The button Connect. **/
	private JButton btnConnect;

	/** The button Disconnect. **/
	private JButton btnDisconnect;

	/** The text area Status. **/
	private JTextArea statusTA;

	/** The label status. **/
	private JLabel statusLabel;

	/** The checkbox SP800. **/
	private JCheckBox sp800Checkbox;

	/** The standard text field border. **/
	private Border standardBorder;

	/** The text field pop-up menu (paste, cut, copy). */
	private JPopupMenu popupTextField;

	/** The status text area pop-up menu (copy to clipboard, clear) */
	private JPopupMenu popupTextArea;

	/** Indicator if the username was changed by the user */
	private boolean userTextChanged = false;

	/** Indicator if the user password was changed by the user */
	private boolean userPasswordChanged = false;

	/** Indicator if the adapter text was changed by the user */
	private boolean adapterTextChanged = false;

	/** Indicator if the Project Area text was changed by the user */
	private boolean projectAreaChanged = false;

	/** The adapter settings. */
	private RQMAdapterSettings as = new RQMAdapterSettings();

	/** The adapter call object. */
	private RQMAdapterCall ac = new RQMAdapterCall(as);

	// ------- hints, tooltips, etc.:
	/** The hint sleep time. */
	private static final String HINT_SLEEP_TIME = "Polling interval between polling for tasks (in seconds).";

	/** The hint adapter name. */
	private static final String HINT_ADAPTER_NAME = "User given adapter name. When the adapter is connected, it can be found by"
			+ " this name on the ETM server.";

	/** The hint project area. */
	private static final String HINT_PROJECT_AREA = "Name of the project being logged into.";

	/** The hint adapter id. */
	private static final String HINT_ADAPTER_ID = "User given adapter identifier. The value must be unique as it is used by the ETM server"
			+ " to identify this adapter.";

	/** The hint password. */
	private static final String HINT_PASSWORD = "Password of the given ETM user.";

	/** The hint user. */
	private static final String HINT_USER = "Registered ETM user.";

	/** The hint repo. */
	private static final String HINT_REPO = "The URL of the IBM Engineering Test Management (ETM) Server. ";

	/** The hint sp800 protocol. */
	private static final String HINT_SP800_PROTOCOL = "A Protocol enabling an encrypted connection compatible to the SP 800-131A protocol of NIST"
			+ " (National Institute of Standards and Technology).";

	// ------ placeholders entered as default, if there is no value available:

	/** The Constant USERTEXT_PLACEHOLDER. */
	private static final String USERTEXT_PLACEHOLDER = "<user_name>";

	/** The Constant USERPASS_PLACEHOLDER. */
	private static final String USERPASS_PLACEHOLDER = "<user_password>";

	/** The Constant ADAPTERTEXT_PLACEHOLDER. */
	private static final String ADAPTERTEXT_PLACEHOLDER = "<adapter_id>";

	/** The Constant ADAPTERNAME_PLACEHOLDER. */
	private static final String ADAPTERNAME_PLACEHOLDER = "<adapter_name>";

	/** The Constant PROJECTAREANAME_PLACEHOLDER. */
	private static final String PROJECTAREANAME_PLACEHOLDER = "<projectarea_name>";

	/** The Constant URL_PLACEHOLDER. */
	private static final String URL_PLACEHOLDER = "https://<etmserver>:<port>/qm";

	/** The Constant SLEEPTIME_PLACEHOLDER. */
	private static final String SLEEPTIME_PLACEHOLDER = "<sleep_time>";

	/** The Constant ACTION_CONNECT. */
	private static final String ACTION_CONNECT = "Connect";

	/** The Constant ACTION_DISCONNECT. */
	private static final String ACTION_DISCONNECT = "Disconnect";

	/**
	 * Instantiates a new TC_RQM_Adapter agent.
	 *
	 * @param configFile
	 *            the configuration file for the adapter
	 * @param rhapsodyProfilePath
	 *            path to the user's profile
	 */
	public TC_RQM_AdapterSettingsDialog(String configFile, String rhapsodyProfilePath)
	{
		setSystemLookAndFeel();
		as.readAdapterSettings(configFile);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setResizable(false);
		setTitle("Settings for TestConductor ETM Adapter");
		setBounds(200, 200, 600, 690);

		JPanel contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);

		JPanel panel = new JPanel();
		panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panel.setBounds(15, 15, 570, 370);
		contentPane.add(panel);
		panel.setLayout(null);

		JLabel repositoryLabel = new JLabel("Server URL");
		repositoryLabel.setToolTipText(HINT_REPO);
		repositoryLabel.setBounds(15, 15, 540, 15);
		panel.add(repositoryLabel);

		textFieldRepository = new JTextField();
		textFieldRepository.setBounds(15, 35, 540, 20);
		panel.add(textFieldRepository);
		textFieldRepository.setColumns(30);
		// The Server URL field has no changed flag: its focus handlers key only on the text, and
		// focusGained does not clear the placeholder, so the user edits over it.
		if (!as.getRepository().isEmpty())
		{
			textFieldRepository.setText(as.getRepository());
		} else
		{
			textFieldRepository.setText(URL_PLACEHOLDER);
			textFieldRepository.setForeground(Color.GRAY);
		}
		// Captured from the first field before any red border is applied; clearBorder restores
		// this one border instance on every field.
		standardBorder = textFieldRepository.getBorder();
		textFieldRepository.addFocusListener(new FocusListener()
			{
				@Override
				public void focusGained(FocusEvent e)
				{
					textFieldRepository.setForeground(Color.BLACK);
					clearBorder(textFieldRepository);
				}

				@Override
				public void focusLost(FocusEvent e)
				{
					// An empty field is refilled with the placeholder so preCheckTextFields sees
					// the placeholder rather than an empty string; both are rejected.
					if (!e.isTemporary() && textFieldRepository.getText().isEmpty())
					{
						textFieldRepository.setText(URL_PLACEHOLDER);
					}
					if (textFieldRepository.getText().equals(URL_PLACEHOLDER))
					{
						textFieldRepository.setForeground(Color.GRAY);
					}
				}
			});

		JLabel userLabel = new JLabel("User ID");
		userLabel.setToolTipText(HINT_USER);
		userLabel.setBounds(15, 65, 540, 15);
		panel.add(userLabel);

		
		textFieldUsername = new JTextField();
		textFieldUsername.setBounds(15, 85, 540, 20);
		panel.add(textFieldUsername);
		
		// placeholder text is implemented here
		textFieldUsername.setColumns(30);
		if (!as.getUser().isEmpty())
		{
			textFieldUsername.setText(as.getUser());
			// Loaded values count as user-entered, so focus handlers keep them instead of
			// replacing them with the placeholder.
			setUserTextChanged(true);
		} else
		{
			textFieldUsername.setText(USERTEXT_PLACEHOLDER);
			textFieldUsername.setForeground(Color.GRAY);
		}
		textFieldUsername.addFocusListener(new FocusListener()
			{
				@Override
				public void focusGained(FocusEvent e)
				{
					textFieldUsername.setForeground(Color.BLACK);
					// The field is emptied when no key has been typed yet, or when it holds only
					// empty text or the placeholder; a loaded value counts as changed and is kept.
					if (!getUserTextChanged()
							|| (textFieldUsername.getText().isEmpty() || textFieldUsername.getText().equals(
									USERTEXT_PLACEHOLDER)))
						textFieldUsername.setText("");
					clearBorder(textFieldUsername);
				}

				@Override
				public void focusLost(FocusEvent e)
				{
					// Restores the grey placeholder under the same condition, so focusing and
					// leaving without typing always shows the placeholder again. A temporary loss,
					// as while the pop-up menu is open, keeps the text for the paste.
					if (!e.isTemporary() && (!getUserTextChanged()
							|| (textFieldUsername.getText().isEmpty() || textFieldUsername.getText().equals(
									USERTEXT_PLACEHOLDER))))
					{
						textFieldUsername.setForeground(Color.GRAY);
						textFieldUsername.setText(USERTEXT_PLACEHOLDER);
					}
				}
			});
		textFieldUsername.addKeyListener(new KeyListener()
			{
				@Override
				public void keyPressed(KeyEvent e)
				{

				}

				@Override
				public void keyReleased(KeyEvent e)
				{

				}

				@Override
				public void keyTyped(KeyEvent e)
				{
					// Any typed key, including Backspace over the placeholder, marks the field as
					// changed for the rest of the session.
					setUserTextChanged(true);
				}
			});

		JLabel passwordLabel = new JLabel("User Password");
		passwordLabel.setToolTipText(HINT_PASSWORD);
		passwordLabel.setBounds(15, 115, 540, 15);
		panel.add(passwordLabel);

		
		passwordField = new JPasswordField();
		passwordField.setColumns(30);
		passwordField.setBounds(15, 135, 540, 20);
		panel.add(passwordField);
		// The password is never loaded from settings; the field always starts with the
		// placeholder.
		passwordField.setText(USERPASS_PLACEHOLDER);
		passwordField.setForeground(Color.GRAY);
		// Echo char 0 shows the placeholder as plain text; focusGained switches to '*' masking and
		// focusLost turns it back off when it restores the placeholder.
		passwordField.setEchoChar((char) 0);
		passwordField.addFocusListener(new FocusListener()
			{
				@Override
				public void focusGained(FocusEvent e)
				{
					passwordField.setForeground(Color.BLACK);
					// getPassword() returns a new array on each call, so comparing with
					// Arrays.equals is needed here; == would never match.
					if (!isUserPasswordChanged()
							|| (passwordField.getPassword().length == 0 || Arrays.equals(
									passwordField.getPassword(), USERPASS_PLACEHOLDER.toCharArray())))
						passwordField.setText("");
					passwordField.setEchoChar('*');
					clearBorder(passwordField);
				}

				@Override
				public void focusLost(FocusEvent e)
				{
					if (!e.isTemporary() && (!isUserPasswordChanged()
							|| (passwordField.getPassword().length == 0 || Arrays.equals(
									passwordField.getPassword(), USERPASS_PLACEHOLDER.toCharArray()))))
					{
						passwordField.setForeground(Color.GRAY);
						passwordField.setText(USERPASS_PLACEHOLDER);
						passwordField.setEchoChar((char) 0);
					}
				}
			});
		passwordField.addKeyListener(new KeyListener()
			{
				@Override
				public void keyPressed(KeyEvent e)
				{

				}

				@Override
				public void keyReleased(KeyEvent e)
				{

				}

				@Override
				public void keyTyped(KeyEvent e)
				{
					setUserPasswordChanged(true);
				}
			});

		
		JLabel adapterLabel = new JLabel("Adapter ID");
		adapterLabel.setToolTipText(HINT_ADAPTER_ID);
		adapterLabel.setBounds(15, 165, 540, 15);
		panel.add(adapterLabel);
		
		textFieldAdapterID = new JTextField();
		textFieldAdapterID.setColumns(30);
		textFieldAdapterID.setBounds(15, 185, 540, 20);
		panel.add(textFieldAdapterID);
		
		if (!as.getAdapter().isEmpty())
		{
			textFieldAdapterID.setText(as.getAdapter());
			setAdapterTextChanged(true);
		} else
		{
			textFieldAdapterID.setForeground(Color.GRAY);
			textFieldAdapterID.setText(ADAPTERTEXT_PLACEHOLDER);
		}
		textFieldAdapterID.addFocusListener(new FocusListener()
			{
				public void focusGained(FocusEvent e)
				{
					textFieldAdapterID.setForeground(Color.BLACK);
					if (!isAdapterTextChanged()
							|| (textFieldAdapterID.getText().isEmpty() || textFieldAdapterID.getText().equals(
									ADAPTERTEXT_PLACEHOLDER)))
						textFieldAdapterID.setText("");
					clearBorder(textFieldAdapterID);
				}

				public void focusLost(FocusEvent e)
				{
					if (!e.isTemporary() && (!isAdapterTextChanged()
							|| (textFieldAdapterID.getText().isEmpty() || textFieldAdapterID.getText().equals(
									ADAPTERTEXT_PLACEHOLDER))))
					{
						textFieldAdapterID.setForeground(Color.GRAY);
						textFieldAdapterID.setText(ADAPTERTEXT_PLACEHOLDER);
					}
				}
			});
		textFieldAdapterID.addKeyListener(new KeyListener()
			{
				@Override
				public void keyPressed(KeyEvent e)
				{

				}

				@Override
				public void keyReleased(KeyEvent e)
				{

				}

				@Override
				public void keyTyped(KeyEvent e)
				{
					setAdapterTextChanged(true);
				}
			});

		
		JLabel projectAreaLabel = new JLabel("Project Area");
		projectAreaLabel.setToolTipText(HINT_PROJECT_AREA);
		projectAreaLabel.setBounds(15, 215, 540, 15);
		panel.add(projectAreaLabel);
		
		textFieldProjectArea = new JTextField();
		textFieldProjectArea.setColumns(30);
		textFieldProjectArea.setBounds(15, 235, 540, 20);
		panel.add(textFieldProjectArea);
		
		if (!as.getProjectArea().isEmpty())
		{
			textFieldProjectArea.setText(as.getProjectArea());
			setProjectAreaChanged(true);
		} else
		{
			textFieldProjectArea.setText(PROJECTAREANAME_PLACEHOLDER);
			textFieldProjectArea.setForeground(Color.GRAY);
		}
		textFieldProjectArea.addFocusListener(new FocusListener()
			{
				@Override
				public void focusGained(FocusEvent e)
				{
					textFieldProjectArea.setForeground(Color.BLACK);
					if (!isProjectAreaChanged()
							|| (textFieldProjectArea.getText().isEmpty() || textFieldProjectArea.getText().equals(
									PROJECTAREANAME_PLACEHOLDER)))
						textFieldProjectArea.setText("");
					clearBorder(textFieldProjectArea);
				}

				@Override
				public void focusLost(FocusEvent e)
				{
					if (!e.isTemporary() && (!isProjectAreaChanged()
							|| (textFieldProjectArea.getText().isEmpty() || textFieldProjectArea.getText().equals(
									PROJECTAREANAME_PLACEHOLDER))))
					{
						textFieldProjectArea.setForeground(Color.GRAY);
						textFieldProjectArea.setText(PROJECTAREANAME_PLACEHOLDER);
					}
				}
			});
		textFieldProjectArea.addKeyListener(new KeyListener()
			{
				@Override
				public void keyPressed(KeyEvent e)
				{

				}

				@Override
				public void keyReleased(KeyEvent e)
				{

				}

				@Override
				public void keyTyped(KeyEvent e)
				{
					setProjectAreaChanged(true);
				}
			});

		
		JLabel adapterNameLabel = new JLabel("Adapter Name");
		adapterNameLabel.setToolTipText(HINT_ADAPTER_NAME);
		adapterNameLabel.setBounds(15, 265, 540, 15);
		panel.add(adapterNameLabel);
		textFieldAdapterName = new JTextField();
		textFieldAdapterName.setColumns(30);
		textFieldAdapterName.setBounds(15, 285, 540, 20);
		panel.add(textFieldAdapterName);
		// The Adapter Name and Sleep Time fields are filled directly from settings without a
		// changed flag; an empty loaded value shows as an empty field until it first loses focus.
		textFieldAdapterName.setText(as.getAdapterName());
		textFieldAdapterName.addFocusListener(new FocusListener()
			{
				@Override
				public void focusGained(FocusEvent e)
				{
					clearBorder(textFieldAdapterName);
					textFieldAdapterName.setForeground(Color.BLACK);
					if (textFieldAdapterName.getText().isEmpty()
							|| textFieldAdapterName.getText().equals(ADAPTERNAME_PLACEHOLDER))
						textFieldAdapterName.setText("");
				}

				@Override
				public void focusLost(FocusEvent e)
				{
					if (!e.isTemporary() && (textFieldAdapterName.getText().isEmpty()
							|| textFieldAdapterName.getText().equals(ADAPTERNAME_PLACEHOLDER)))
					{
						textFieldAdapterName.setText(ADAPTERNAME_PLACEHOLDER);
						textFieldAdapterName.setForeground(Color.GRAY);
					}
				}
			});

		JLabel sleepTimeLabel = new JLabel("Sleep Time");
		sleepTimeLabel.setToolTipText(HINT_SLEEP_TIME);
		sleepTimeLabel.setBounds(15, 315, 540, 15);
		panel.add(sleepTimeLabel);
		
		textFieldSleepTime = new JTextField();
		textFieldSleepTime.setColumns(30);
		textFieldSleepTime.setBounds(15, 335, 540, 20);
		panel.add(textFieldSleepTime);
		
		textFieldSleepTime.setText(as.getSleepTime());
		textFieldSleepTime.addFocusListener(new FocusListener()
			{
				@Override
				public void focusGained(FocusEvent e)
				{
					clearBorder(textFieldSleepTime);
					textFieldSleepTime.setForeground(Color.BLACK);
					if (textFieldSleepTime.getText().isEmpty() || textFieldSleepTime.getText().equals(SLEEPTIME_PLACEHOLDER))
						textFieldSleepTime.setText("");
				}

				@Override
				public void focusLost(FocusEvent e)
				{
					if (!e.isTemporary() && (textFieldSleepTime.getText().isEmpty() || textFieldSleepTime.getText().equals(SLEEPTIME_PLACEHOLDER)))
					{
						textFieldSleepTime.setText(SLEEPTIME_PLACEHOLDER);
						textFieldSleepTime.setForeground(Color.GRAY);
					}
				}
			});

		
		btnConnect = new JButton("Connect Adapter");
		btnConnect.setActionCommand(ACTION_CONNECT);
		btnConnect.addActionListener(this);
		btnConnect.setBounds(15, 620, 150, 25);
		contentPane.add(btnConnect);

		
		btnDisconnect = new JButton("Terminate Adapter");
		btnDisconnect.setEnabled(false);
		btnDisconnect.setActionCommand(ACTION_DISCONNECT);
		btnDisconnect.addActionListener(this);
		btnDisconnect.setBounds(435, 620, 150, 25);
		contentPane.add(btnDisconnect);

		
		statusTA = new JTextArea();
		// A tab size of 0 makes a tab take no width in the status text.
		statusTA.setTabSize(0);
		statusTA.setLineWrap(true);
		statusTA.setEditable(false);
		statusTA.setForeground(Color.BLACK);
		statusTA.setBackground(Color.WHITE);
		statusTA.setBounds(0, 0, 52, 112);
		
		JScrollPane scrollPane = new JScrollPane(statusTA);
		// Disabling the scroll pane does not disable its scroll bar, which stays shown because of
		// the ALWAYS policy.
		scrollPane.setEnabled(false);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setSize(570, 135);
		scrollPane.setLocation(15, 435);
		contentPane.add(scrollPane);

		
		statusLabel = new JLabel("Not Running");
		statusLabel.setFont(new Font("Tahoma", Font.PLAIN, 13));
		statusLabel.setForeground(Color.RED);
		statusLabel.setBounds(250, 580, 100, 30);
		contentPane.add(statusLabel);

		sp800Checkbox = new JCheckBox("Use SP 800-131A protocol");
		sp800Checkbox.setBounds(30, 400, 540, 20);
		sp800Checkbox.setToolTipText(HINT_SP800_PROTOCOL);
		contentPane.add(sp800Checkbox);

		
		popupTextField = new JPopupMenu();
		// The DefaultEditorKit actions act on the text component that last had focus, so a single
		// popup menu can be shared by all fields.
		JMenuItem cutMenuItem = new JMenuItem(new DefaultEditorKit.CutAction());
		
		cutMenuItem.setText("Cut");
		cutMenuItem.setMnemonic(KeyEvent.VK_T);
		popupTextField.add(cutMenuItem);

		
		JMenuItem copyMenuItem = new JMenuItem(new DefaultEditorKit.CopyAction());
		copyMenuItem.setText("Copy");
		copyMenuItem.setMnemonic(KeyEvent.VK_C);
		popupTextField.add(copyMenuItem);

		
		JMenuItem pasteMenuItem = new JMenuItem(new DefaultEditorKit.PasteAction()
			{
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e)
				{
					// A pasted value counts as typed, so the focus handlers keep it.
					JTextComponent target = getTextComponent(e);
					super.actionPerformed(e);
					setUserTextChanged(getUserTextChanged() || target == textFieldUsername);
					setUserPasswordChanged(isUserPasswordChanged() || target == passwordField);
					setAdapterTextChanged(isAdapterTextChanged() || target == textFieldAdapterID);
					setProjectAreaChanged(isProjectAreaChanged() || target == textFieldProjectArea);
				}
			});
		pasteMenuItem.setText("Paste");
		pasteMenuItem.setMnemonic(KeyEvent.VK_P);
		popupTextField.add(pasteMenuItem);
		
		textFieldRepository.addMouseListener(new PopupListener(popupTextField));
		textFieldUsername.addMouseListener(new PopupListener(popupTextField));
		passwordField.addMouseListener(new PopupListener(popupTextField));
		textFieldAdapterID.addMouseListener(new PopupListener(popupTextField));
		textFieldProjectArea.addMouseListener(new PopupListener(popupTextField));
		textFieldAdapterName.addMouseListener(new PopupListener(popupTextField));
		textFieldSleepTime.addMouseListener(new PopupListener(popupTextField));

		
		popupTextArea = new JPopupMenu();
		ClipboardOwner textAreaClipboardOwner = new ClipboardOwner()
			{
				public void lostOwnership(Clipboard clipboard, Transferable contents)
				{

				}
			};
		JMenuItem copyToClipboardItem = new JMenuItem(new AbstractAction()
			{
				private static final long serialVersionUID = 7557003621503563296L;

				public void actionPerformed(ActionEvent e)
				{
					StringSelection statusTAContent = new StringSelection(statusTA.getText());
					// An empty ClipboardOwner is still passed because setContents requires an
					// owner; losing ownership needs no action.
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(statusTAContent, textAreaClipboardOwner);
				}
			});

		copyToClipboardItem.setText("Copy to Clipboard");
		popupTextArea.add(copyToClipboardItem);
		JMenuItem clearTextAreaItem = new JMenuItem(new AbstractAction()
			{
				private static final long serialVersionUID = -3014564748293035800L;

				public void actionPerformed(ActionEvent e)
				{
					statusTA.setText("");
				}
			});
		clearTextAreaItem.setText("Clear Text Area");
		popupTextArea.add(clearTextAreaItem);
		statusTA.addMouseListener(new PopupListener(popupTextArea));

		/** Set an image as icon */
		ImageIcon img = new ImageIcon(rhapsodyProfilePath + "/Share/../TestConductor/gemdi.jpg");
		this.setIconImage(img.getImage());

		// The frame is shown before the close listener is added and before main sets paths on ac,
		// so a very early close skips destroy() and an early Connect runs with paths not yet set.
		setVisible(true);

		addWindowListener(new WindowAdapter()
			{
				@Override
				public void windowClosing(WindowEvent winEvt)
				{
					// Kills the adapter child process before exiting so it does not outlive the
					// dialog.
					if (ac.getPrc() != null)
					{
						ac.getPrc().destroy();
					}
					System.exit(0);
				}
			});
	}

	/**
	 * Sets the system look and feel.
	 */
	private void setSystemLookAndFeel()
	{
		// Any failure keeps the default Swing look and feel; errors are not reported.
		try
		{
			// Set System L&F
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (UnsupportedLookAndFeelException e)
		{
		} catch (ClassNotFoundException e)
		{
		} catch (InstantiationException e)
		{
		} catch (IllegalAccessException e)
		{
		}
	}

	/**
	 * Check if the user has changed the username value.
	 * 
	 * @return userTextChanged (true/false)
	 */
	protected boolean getUserTextChanged()
	{
		return userTextChanged;
	}

	/**
	 * Set the attribute in respect to the status whether the user changed the username field or not.
	 * 
	 * @param val
	 *            the val (true/false)
	 */
	protected void setUserTextChanged(boolean val)
	{
		userTextChanged = val;
	}

	/**
	 * Check if the user password value was changed.
	 *
	 * @return true, if is user password changed (true/false)
	 */
	public boolean isUserPasswordChanged()
	{
		return userPasswordChanged;
	}

	/**
	 * Set the attribute in respect to the status whether the user changed the user password field or not.
	 *
	 * @param userPasswordChanged
	 *            the new user password changed (true/false)
	 */
	public void setUserPasswordChanged(boolean userPasswordChanged)
	{
		this.userPasswordChanged = userPasswordChanged;
	}

	/**
	 * Is the adapter text changed by user?
	 * 
	 * @return true, if is adapter text changed (true/false)
	 */
	public boolean isAdapterTextChanged()
	{
		return adapterTextChanged;
	}

	/**
	 * Sets the adapter text changed; value information if it was changed by the user.
	 * 
	 * @param adapterTextChanged
	 *            the new adapter text changed (true/false)
	 */
	public void setAdapterTextChanged(boolean adapterTextChanged)
	{
		this.adapterTextChanged = adapterTextChanged;
	}

	/**
	 * Is the Project Area text changed by the user?
	 * 
	 * @return projectAreaChanged true/false
	 */
	public boolean isProjectAreaChanged()
	{
		return projectAreaChanged;
	}

	/**
	 * Set the value if the Project Area text is changed.
	 * 
	 * @param projectAreaChanged
	 *            (true/false)
	 */
	public void setProjectAreaChanged(boolean projectAreaChanged)
	{
		this.projectAreaChanged = projectAreaChanged;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String repositoryStr;

		String paString;

		String userStr;

		String adapterIdStr;

		String adapterNameStr;

		String cmd = e.getActionCommand();

		if (ACTION_CONNECT.equals(cmd))
		{
			// On failure the offending fields have red borders and the status area lists the
			// reasons; nothing is stored in settings.
			if (!preCheckTextFields())
			{
				return;
			}
			repositoryStr = textFieldRepository.getText();
			paString = textFieldProjectArea.getText();
			userStr = textFieldUsername.getText();
			adapterIdStr = textFieldAdapterID.getText();
			adapterNameStr = textFieldAdapterName.getText();

			// -- remove empty chars in front or at the end of strings

			while (repositoryStr.startsWith(" "))
			{
				repositoryStr = repositoryStr.substring(1);
			}
			while (repositoryStr.endsWith(" "))
			{
				repositoryStr = repositoryStr.substring(0, repositoryStr.length() - 1);
			}

			while (paString.startsWith(" "))
			{
				paString = paString.substring(1);
			}
			while (paString.endsWith(" "))
			{
				paString = paString.substring(0, paString.length() - 1);
			}

			while (userStr.startsWith(" "))
			{
				userStr = userStr.substring(1);
			}
			while (userStr.endsWith(" "))
			{
				userStr = userStr.substring(0, userStr.length() - 1);
			}

			while (adapterIdStr.startsWith(" "))
			{
				adapterIdStr = adapterIdStr.substring(1);
			}
			while (adapterIdStr.endsWith(" "))
			{
				adapterIdStr = adapterIdStr.substring(0, adapterIdStr.length() - 1);
			}

			while (adapterNameStr.startsWith(" "))
			{
				adapterNameStr = adapterNameStr.substring(1);
			}
			while (adapterNameStr.endsWith(" "))
			{
				adapterNameStr = adapterNameStr.substring(0, adapterNameStr.length() - 1);
			}

			// set RQMAdapterSettings as the actual one
			as.setRepository(repositoryStr);
			as.setUser(userStr);
			as.setPassword(String.valueOf(passwordField.getPassword()));
			as.setAdapter(adapterIdStr);
			as.setProjectArea(paString);
			as.setAdapterName(adapterNameStr);
			as.setSleepTime(textFieldSleepTime.getText());
			as.setUseSP800(sp800Checkbox.isSelected());

			// now start the adapter
			try
			{
				// A failed start is reported in the status area; the adapter's own output reaches
				// the user through Task.
				ac.start();
			} catch (Exception e1)
			{
				statusTA.append("The adapter could not be started: " + e1.getMessage() + "\n");
			}

		}
		// cmd == "Disconnect"
		else if (ACTION_DISCONNECT.equals(cmd))
		{
			// Clears the status area right after terminating, so the lines the adapter printed
			// before terminating are lost from view.
			ac.terminate();
			statusTA.setText("");
		}
	}

	/**
	 * Checks the text fields. If they are valid or not
	 * 
	 * @return true, if all fields are valid
	 */
	private boolean preCheckTextFields()
	{
		boolean returnValue = true;
		// Separates a new batch of validation messages from earlier text by exactly one blank
		// line, whether or not the old text ended in a newline.
		if (!statusTA.getText().isEmpty())
		{
			if (statusTA.getText().endsWith("\n"))
			{
				statusTA.append("\n");
			} else
			{
				statusTA.append("\n\n");
			}
		}
		/** Check the url */
		if (textFieldRepository.getText().isEmpty() || textFieldRepository.getText().equals(URL_PLACEHOLDER))
		{
			visualizeInvalidValue(textFieldRepository);
			statusTA.append("please enter a valid URL! \n");
			returnValue = false;
		} else
		{
			try
			{
				// Checks only the URL syntax and that the protocol is known; the server is not
				// contacted.
				new URL(textFieldRepository.getText());
			} catch (MalformedURLException e)
			{
				visualizeInvalidValue(textFieldRepository);
				statusTA.append("please enter a valid URL! \n");
				returnValue = false;
			}
		}
		/** check the username */
		if (textFieldUsername.getText().isEmpty() || textFieldUsername.getText().equals(USERTEXT_PLACEHOLDER))
		{
			statusTA.append("please enter a username! \n");
			visualizeInvalidValue(textFieldUsername);
			returnValue = false;
		}
		// check password:
		if ((passwordField.getPassword().length == 0)
				|| Arrays.equals(passwordField.getPassword(), USERPASS_PLACEHOLDER.toCharArray()))
		{
			statusTA.append("please enter a password! \n");
			visualizeInvalidValue(passwordField);
			returnValue = false;
		}
		/** check the Adapter ID */
		if (textFieldAdapterID.getText().isEmpty() || textFieldAdapterID.getText().equals(ADAPTERTEXT_PLACEHOLDER))
		{
			statusTA.append("Please enter a Adapter ID! \n");
			visualizeInvalidValue(textFieldAdapterID);
			returnValue = false;
		}
		/** check the Adapter names */
		if (textFieldAdapterName.getText().isEmpty() || textFieldAdapterName.getText().equals(ADAPTERNAME_PLACEHOLDER))
		{
			statusTA.append("Please enter a Adapter name! \n");
			visualizeInvalidValue(textFieldAdapterName);
			returnValue = false;
		}
		/** check the Project Area Name */
		if (textFieldProjectArea.getText().isEmpty() || textFieldProjectArea.getText().equals(PROJECTAREANAME_PLACEHOLDER))
		{
			statusTA.append("Please enter a project area! \n");
			visualizeInvalidValue(textFieldProjectArea);
			returnValue = false;
		}
		/** check the Sleep Time */
		if (textFieldSleepTime.getText().isEmpty() || textFieldSleepTime.getText().equals(SLEEPTIME_PLACEHOLDER))
		{
			statusTA.append("Please enter a sleep time interval! \n");
			visualizeInvalidValue(textFieldSleepTime);
			returnValue = false;
		}
		// Runs even when the empty check above failed, so an empty or placeholder sleep time gets
		// two messages. Negative integers and zero pass.
		try
		{
			Integer.parseInt(textFieldSleepTime.getText());
		} catch (NumberFormatException e)
		{
			statusTA.append("Please enter a integer value for the sleep time interval! \n");
			visualizeInvalidValue(textFieldSleepTime);
			returnValue = false;
		}
		// no fail, so clear the Text Area
		if (returnValue)
		{
			// On success all earlier status text, including adapter output, is cleared.
			statusTA.setText("");
		}

		return returnValue;
	}

	/** Methods and classes for GUI style purpose **/

	/***************************************************************************
	 * Visualize the fact that a smth. in the text field is not right through setting the border color to red.
	 * 
	 * @param textFieldToVisualize
	 *            - the text field we want to visualize
	 **************************************************************************/
	private void visualizeInvalidValue(JTextField textFieldToVisualize)
	{
		// A new red border is created on each call; clearBorder replaces it with the shared
		// standard border.
		textFieldToVisualize.setBorder(BorderFactory.createLineBorder(Color.red));
	}

	/***************************************************************************
	 * Reset a JTextField's border to the standard state
	 * 
	 * @param textFieldToClear
	 *            - the field we want to clear
	 **************************************************************************/
	private void clearBorder(JTextField textFieldToClear)
	{
		textFieldToClear.setBorder(standardBorder);
	}


	/***************************************************************************
	 * Removes slashes at the end.
	 *
	 * @param path
	 *            the path
	 * @return the string
	 **************************************************************************/
	private static String removeSlashesAtTheEnd(String path)
	{
		// Removes one trailing separator only: "C:\\a\\" becomes "C:\\a", but "a//" becomes "a/".
		if (path.endsWith("/"))
		{
			path = path.substring(0, path.lastIndexOf("/"));
		} else if (path.endsWith("\\"))
		{
			path = path.substring(0, path.lastIndexOf("\\"));
		}
		return path;
	}
	
	
	
	/***************************************************************************
	 * The main method
	 *
	 * @param args
	 *            the user's arguments (0-n arguments)
	 **************************************************************************/
	public static void main(String[] args)
	{
		String confFile = "";
		String rhapsodyPath = "";
		String rhapsodyProfilePath = "";
		String waitLocal = "";
		String waitDM = "";

		// Arguments are positional: config file, program path, profile path, waitLocal, waitDM;
		// any missing one stays an empty string.
		if (args.length >= 1)
			confFile = args[0];

		if (args.length >= 2)
		{
			rhapsodyPath = args[1];
			/** remove the last slash if it exists: */
			rhapsodyPath = removeSlashesAtTheEnd(rhapsodyPath);
		}

		if (args.length >= 3)
		{
			rhapsodyProfilePath = args[2];
			/** remove the last slash if it exists: */
			rhapsodyProfilePath = removeSlashesAtTheEnd(rhapsodyProfilePath);
		}

		if (args.length >= 4)
			waitLocal = args[3];

		if (args.length >= 5)
			waitDM = args[4];

		/****************
		 * START THE ADAPTER
		 ********************/
		TC_RQM_AdapterSettingsDialog dialog = new TC_RQM_AdapterSettingsDialog(confFile, rhapsodyProfilePath);

		// These setters run after the constructor has shown the window, so the adapter paths are
		// unset until this point.
		dialog.ac.setConfigFile(confFile);
		dialog.ac.setRhapsodyPath(rhapsodyPath);
		dialog.ac.setRhapsodyProfilePath(rhapsodyProfilePath);
		dialog.ac.setWaitLocal(waitLocal);
		dialog.ac.setWaitDM(waitDM);

		Timer timer = new Timer();
		// Polls every 500 ms after a 1 s delay; the Timer thread is non-daemon, so it keeps the
		// JVM alive until System.exit is called from the window listener or the frame's
		// EXIT_ON_CLOSE.
		timer.schedule(dialog.new Task(), 1000, 500);

	}

	/***************************************************************************
	 * The Class Task. Is responsible of the cyclic update of the text area on the adapter's UI.
	 **************************************************************************/
	class Task extends TimerTask
	{
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.TimerTask#run()
		 */
		@Override
		public void run()
		{
			// ac is assigned at field initialization and never reassigned, so this check only
			// guards against a future change.
			if (ac != null)
			{
				String output = "";
				StreamGobbler outputGobbler = ac.getOutputGobbler();
				if (outputGobbler != null)
				{
					// Output is read and cleared under the gobbler's lock, so each line is shown
					// once and none that arrives in between is dropped.
					synchronized (outputGobbler)
					{
						output = outputGobbler.getOutput();
						outputGobbler.clearOutput();
					}
					appendText(statusTA, output);
				}
				// exitValue() throws IllegalThreadStateException while the process still runs, so
				// the catch branch is the "running" path and falling through means stopped or
				// never started.
				try
				{
					// if still running, the method throws an exception
					if (ac.getPrc() != null)
						ac.getPrc().exitValue();
					// Reached both when no process exists yet and when it has exited, so the
					// buttons and label are reset to "Not Running" on every tick in either case.
					btnConnect.setEnabled(true);
					btnDisconnect.setEnabled(false);
					statusLabel.setText("Not Running");
					statusLabel.setForeground(Color.RED);
				} catch (IllegalThreadStateException e)
				{
					// The state flips to "Running" only if one of these two phrases appears in the
					// output drained during this same tick; output already shown earlier does not
					// count, so renaming either phrase leaves the label stuck.
					if ((!(output.indexOf("Created Rhapsody TestConductor Adapter") < 0)) || (!(output.indexOf("The adapter is now connected") < 0)))
					{
						btnConnect.setEnabled(false);
						btnDisconnect.setEnabled(true);
						statusLabel.setText("Running");
						statusLabel.setForeground(Color.GREEN);
					}
				}
			}

		}

		/***************************************************************************
		 * Append the text to the text area.
		 * 
		 * @param statusTA
		 *            the text Area
		 * @param text
		 *            the text to append
		 **************************************************************************/
		private void appendText(final JTextArea statusTA, final String text)
		{
			// Handed from the Timer thread to the Swing event thread; rebuilds the whole area
			// text on each call, so the cost grows with the log length.
			SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						statusTA.setText(statusTA.getText() + text);
					}
				});
		}
	}

	/***************************************************************************
	 * The Class PopupListener, extends MouseAdapter.
	 **************************************************************************/
	private class PopupListener extends MouseAdapter
	{
		JPopupMenu itsMenu;

		PopupListener(JPopupMenu menu)
		{
			itsMenu = menu;
		}

		@Override
		public void mousePressed(MouseEvent e)
		{
			maybeShowPopup(e);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseReleased(MouseEvent e)
		{
			maybeShowPopup(e);
		}

		/***************************************************************************
		 * Show the pop up menu if necessary OR on demand.
		 * 
		 * @param e
		 *            the mouseEvent by clicking or releasing
		 **************************************************************************/
		private void maybeShowPopup(MouseEvent e)
		{
			// isPopupTrigger is true on press on some platforms and on release on others, so both
			// handlers call this.
			if (e.isPopupTrigger())
			{
				itsMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
}
