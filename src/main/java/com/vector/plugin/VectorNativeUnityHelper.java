/*
 * Holds one shared static callback slot, null until something assigns it.
 */
package com.vector.plugin;

public class VectorNativeUnityHelper
{
	public static VectorNativeUnityCallBack callBack = null;
}
