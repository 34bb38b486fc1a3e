/*
 * Wraps android.util.Log so that verbose, debug, info and warning output appears only when the
 * app's manifest marks it debuggable. Error output goes to the system log when the app is
 * debuggable and is handed to SALog otherwise.
 */
package com.zalveria.utils;

import android.content.pm.ApplicationInfo;

import com.zalveria.SALog;
import com.zalveria.SAZalveriaApplication;

/**
 * The debuggable flag is read once when the class is first loaded, so the application context must
 * exist before any logging call.
 */
public class Log
{
	/**
	 * Check if app is in debug mode
	 */
	public static boolean IS_LOGGER_ON = (SAZalveriaApplication.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	
	public static void v(String verbose)
	{
		if (IS_LOGGER_ON)
		{
			v(null, verbose);
		}
	}

	public static void v(String tag, String verbose)
	{
		if (IS_LOGGER_ON)
		{
			android.util.Log.v(tag, verbose);
		}
	}

	public static void d(String debug)
	{
		if (IS_LOGGER_ON)
		{
			d(null, debug);
		}
	}

	public static void d(String tag, String debug)
	{
		if (IS_LOGGER_ON)
		{
			android.util.Log.d(tag, debug);
		}
	}	

	public static void i(String info)
	{
		if (IS_LOGGER_ON)
		{
			i(null, info);
		}
	}

	public static void i(String tag, String info)
	{
		if (IS_LOGGER_ON)
		{
			android.util.Log.i(tag, info);
		}
	}
	
	public static void w(String warning)
	{
		if (IS_LOGGER_ON)
		{
			w(null, warning);
		}
	}

	public static void w(String tag, String warning)
	{
		if (IS_LOGGER_ON)
		{
			android.util.Log.w(tag, warning);
		}
	}

	/**
	 * Unlike the tagged overload, this one logs nothing when the app is not debuggable.
	 */
	public static void e(String error)
	{
		if (IS_LOGGER_ON)
		{
			e(null, error);
		}
	}

	/**
	 * Null elements are skipped and Throwables go to e(Throwable); every other element is cast to
	 * String and logged with the tag.
	 */
	public static void e(String tag, Object... error)
	{
		for (Object obj : error)
		{
			if (obj != null)
			{
				if (obj instanceof Throwable)
				{
					e((Throwable) obj);
				}
				else
				{					
					if (IS_LOGGER_ON)
					{
						android.util.Log.e(tag, (String)obj);
					}
					else
					{
						SALog.e(tag, (String)obj);
					}				
				}
			}
		}
	}

	public static void e(Throwable t)
	{
		if(IS_LOGGER_ON)
		{
			android.util.Log.e("Zalveria_General", t.toString() + "-" + android.util.Log.getStackTraceString(t));
		}
		else
		{
			SALog.e("Zalveria_General", t.toString() + "-" + android.util.Log.getStackTraceString(t));
		}		
	}
}
