// Stands in for the modelling tool's Java API (Share/JavaAPI/rhapsody.jar): an element of the model.
package com.telelogic.rhapsody.core;

public interface IRPModelElement {

	String getName();

	String getFullPathName();
}
