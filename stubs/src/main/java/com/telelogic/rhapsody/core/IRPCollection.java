// Stands in for the modelling tool's Java API (Share/JavaAPI/rhapsody.jar): a collection with
// 1-based items.
package com.telelogic.rhapsody.core;

public interface IRPCollection {

	int getCount();

	Object getItem(int index);
}
