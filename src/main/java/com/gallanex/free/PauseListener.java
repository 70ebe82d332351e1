/*
 * Abstract callback type whose single method subclasses implement to react to a pause.
 */
package com.gallanex.free;

public abstract class PauseListener
{
	public abstract void onPaused();
}
