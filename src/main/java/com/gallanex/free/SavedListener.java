package com.gallanex.free;

/**
 * Callback for processing a file once it has been saved.
 */
public abstract class SavedListener {
	/**
	 * Called when a file has been saved.
	 * 
	 * @param savedPath The location of the file that was saved.
	 */
	public abstract void onFileSaved(String savedPath);
}
