// Stands in for the modelling tool's Java API (Share/JavaAPI/rhapsody.jar): the one application of
// this JVM. Output-window writes go to standard output; OMROOT comes from the system property
// rhapsody.omroot, the selection from rhapsody.selection (full path names separated by commas).
package com.telelogic.rhapsody.core;

import java.util.ArrayList;
import java.util.List;

public class RhapsodyAppServer {

	private static final IRPApplication application = new IRPApplication() {

		@Override
		public void writeToOutputWindow(String title, String text) {
			System.out.print(title + ": " + text);
		}

		@Override
		public String getOMROOT() {
			return System.getProperty("rhapsody.omroot", "");
		}

		@Override
		public IRPCollection getListOfSelectedElements() {
			final List<IRPModelElement> elements = new ArrayList<IRPModelElement>();
			for (String path : System.getProperty("rhapsody.selection", "").split(",")) {
				final String fullPathName = path.trim();
				if (fullPathName.isEmpty()) {
					continue;
				}
				elements.add(new IRPModelElement() {

					@Override
					public String getName() {
						int separator = fullPathName.lastIndexOf("::");
						return separator < 0 ? fullPathName : fullPathName.substring(separator + 2);
					}

					@Override
					public String getFullPathName() {
						return fullPathName;
					}
				});
			}
			return new IRPCollection() {

				@Override
				public int getCount() {
					return elements.size();
				}

				@Override
				public Object getItem(int index) {
					return elements.get(index - 1);
				}
			};
		}
	};

	public static IRPApplication getActiveRhapsodyApplication() {
		return application;
	}
}
