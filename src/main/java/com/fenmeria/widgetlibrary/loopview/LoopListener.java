/*
 * Callback that receives the index of an item reported as selected.
 */
package com.fenmeria.widgetlibrary.loopview;

public interface LoopListener {
	  void onItemSelect(int index);
}
