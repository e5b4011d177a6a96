/*
 * Callback that reports a new screen brightness, as a float, to implementers.
 */
package com.ZenmeLor.DAClock;

public interface BrightnessListener
{
	void OnScreenBrightnessChanged(float brightness);
}
