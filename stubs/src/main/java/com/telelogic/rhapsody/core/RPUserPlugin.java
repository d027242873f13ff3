// Stands in for the modelling tool's Java API (Share/JavaAPI/rhapsody.jar): the plug-in base class
// with the callbacks the host calls.
package com.telelogic.rhapsody.core;

public abstract class RPUserPlugin {

	public abstract void RhpPluginInit(IRPApplication rpyApplication);

	public abstract void RhpPluginInvokeItem();

	public abstract void OnMenuItemSelect(String menuItem);

	public abstract void OnTrigger(String trigger);

	public abstract boolean RhpPluginCleanup();

	public abstract void RhpPluginFinalCleanup();
}
