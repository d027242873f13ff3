// Stands in for the modelling tool's Java API (Share/JavaAPI/rhapsody.jar): the running application.
package com.telelogic.rhapsody.core;

public interface IRPApplication {

	void writeToOutputWindow(String title, String text);

	String getOMROOT();

	IRPCollection getListOfSelectedElements();
}
