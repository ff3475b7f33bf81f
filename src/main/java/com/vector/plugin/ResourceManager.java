/*
 * Looks up Android resource ids at run time by name, reflecting over the nested R classes of the
 * calling app's package instead of using compile-time constants. Each getter follows the same
 * path: on first use it loads the class named package + ".R$kind" and caches it in its static
 * field, then reads the public static int field with the given name. It returns 0 whenever the
 * class or the field cannot be found.
 */
package com.vector.plugin;

import android.content.Context;

public class ResourceManager
{
	
	/**
	 * These fields cache the loaded R classes, one per resource kind. Each stays null until its
	 * getter first loads the class, and a failed load leaves it null, so the next call tries
	 * again.
	 */
	static Class<?> attrClass = null;
	
	static Class<?> drawableClass = null;

	static Class<?> idClass = null;
	
	static Class<?> stringClass = null;
	
	static Class<?> styleClass = null;
	
	static Class<?> layoutClass = null;
	
	public static int getId(Context context, String name)
	{
		if (idClass == null) {
			try {
				// The name comes from the first caller's package, so "com.example.game" gives
				// "com.example.game.R$id". Later calls reuse this class even when passed a context
				// of another package.
				idClass = Class.forName(context.getPackageName() + ".R$id");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (idClass != null) {
			try {
				// The fields are static, so the object passed to getInt is ignored. A name with no
				// matching field is caught below and ends in 0.
				return idClass.getField(name).getInt(idClass);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		// Android never assigns 0 as a resource id, so callers can treat 0 as "not found".
		return 0;
	}
	
	public static int getLayout(Context context, String name)
	{
		if (layoutClass == null) {
			try {
				layoutClass = Class.forName(context.getPackageName() + ".R$layout");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (layoutClass != null) {
			try {
				return layoutClass.getField(name).getInt(layoutClass);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public static int getDrawable(Context context, String name)
	{
		if (drawableClass == null) {
			try {
				drawableClass = Class.forName(context.getPackageName() + ".R$drawable");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (drawableClass != null) {
			try {
				// Unlike the other getters, this one catches every Exception, so any failure while
				// reading the field also returns 0.
				return drawableClass.getField(name).getInt(drawableClass);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public static int getString(Context context, String name)
	{
		if (stringClass == null) {
			try {
				stringClass = Class.forName(context.getPackageName() + ".R$string");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (stringClass != null) {
			try {
				return stringClass.getField(name).getInt(stringClass);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public static int getStyle(Context context, String name)
	{
		if (styleClass == null) {
			try {
				styleClass = Class.forName(context.getPackageName() + ".R$style");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (styleClass != null) {
			try {
				return styleClass.getField(name).getInt(styleClass);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public static int getAttr(Context context, String name)
	{
		if(attrClass == null)
		{
			try {
				attrClass = Class.forName(context.getPackageName() + ".R$attr");
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		if (attrClass != null) {
			try {
				return attrClass.getField(name).getInt(attrClass);
			}catch(IllegalArgumentException e) {
				e.printStackTrace();
			}catch(IllegalAccessException e) {
				e.printStackTrace();
			}catch(NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

}
