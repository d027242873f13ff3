package de.valritro.rhapsody.tools.tc_rqm_plugin;

import com.telelogic.rhapsody.core.IRPApplication;
import com.telelogic.rhapsody.core.RPUserPlugin;
import com.telelogic.rhapsody.core.RhapsodyAppServer;

public class TC_RQM_Plugin extends RPUserPlugin {

	protected IRPApplication app = null;
	private static TC_RQM_Plugin instance;

	/**
	 * Standalone entry point: registers the instance, binds to the running Rhapsody application
	 * and opens the dialog as a menu selection would.
	 */
	public static void main(String[] args) {
		TC_RQM_Plugin p = new TC_RQM_Plugin();
		TC_RQM_Plugin.instance = p;
		IRPApplication rhapsodyApp = RhapsodyAppServer.getActiveRhapsodyApplication();
		p.RhpPluginInit(rhapsodyApp);
		p.OnMenuItemSelect("");
	}

	@Override
	public void RhpPluginInit(IRPApplication rpyApplication) {
		app = rpyApplication;

	}

	@Override
	public void RhpPluginInvokeItem() {

	}

	// Menu Functions for plugin

	@Override
	public void OnMenuItemSelect(String menuItem) {

		// Only shows the singleton dialog; the menu item name is ignored, so every item opens the
		// same window.
		TC_RQM_Plugin_GUI.getInstance();

	}

	@Override
	public void OnTrigger(String trigger) {

	}

	@Override
	public boolean RhpPluginCleanup() {
		app = null;
		return true;
	}

	@Override
	public void RhpPluginFinalCleanup() {
	}

	/**
	 * Writes to the output window on a new thread so the caller is not blocked; app is read when
	 * log is called, so a cleanup that follows does not lose the message.
	 */
	public void log(final String title, final String msg) {
		final IRPApplication application = app;
		new Thread((new Runnable() {

			@Override
			public void run() {
				application.writeToOutputWindow(title, msg);
			}
		})).start();
	}
	
	/**
	 * Set only by main; stays null unless the plugin was started through main.
	 */
	public static TC_RQM_Plugin instance() {
		return TC_RQM_Plugin.instance;
	}

}
