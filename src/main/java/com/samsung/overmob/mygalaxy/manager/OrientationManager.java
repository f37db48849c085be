/*
 * Pins an activity to the orientation it currently shows by converting the display state into a
 * fixed requested orientation. Below API 8 only the configuration's portrait/landscape value is
 * used. From API 8, phones map the rotation straight to an orientation. Large screens first work
 * out whether the device's natural orientation is landscape and map the rotation from there.
 * isTablet chooses between the last two paths.
 */
package com.samsung.overmob.mygalaxy.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationManager
{
	@SuppressWarnings("deprecation")
	public static void mLockScreenRotation(Activity act)
	{
		// Stop the screen orientation changing
		int buildVersionSDK = Build.VERSION.SDK_INT;
		Display display = ((WindowManager) act.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = 0;
		// Display.getRotation() is only called from API 8 (FROYO); on older versions rotation
		// stays 0.
		if (buildVersionSDK >= Build.VERSION_CODES.FROYO)
		{
			rotation = display.getRotation();
		}

		// now we need to deal with each orientation depending on if it is a
		// tablet or not.
		if (buildVersionSDK < Build.VERSION_CODES.FROYO)
		{
			// Older devices only offer plain portrait or landscape here. Any other configuration
			// value leaves the requested orientation untouched.
			switch (act.getResources().getConfiguration().orientation)
			{
			case Configuration.ORIENTATION_PORTRAIT:
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			}

		}
		else if (buildVersionSDK > Build.VERSION_CODES.ECLAIR_MR1 && !isTablet(act))
		{
			switch (rotation)
			{
			case Surface.ROTATION_0:
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case Surface.ROTATION_90:
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case Surface.ROTATION_180:
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case Surface.ROTATION_270:
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
			}
		}
		else
		{
			// Dimensions are swapped for 90 and 270 so that width and height describe the natural
			// orientation. For example, a display reporting 1280 wide and 800 high at rotation 90
			// gives width 800 and height 1280, which is natural portrait.
			int width = 0;
			int height = 0;
			switch (rotation)
			{
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				width = display.getWidth();
				height = display.getHeight();
				break;
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				width = display.getHeight();
				height = display.getWidth();
				break;
			}
			// Landscape devices
			if (width > height)
			{
				switch (rotation)
				{
				case Surface.ROTATION_0:
					act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case Surface.ROTATION_90:
					act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					break;
				case Surface.ROTATION_180:
					act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
				case Surface.ROTATION_270:
					act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				}
			}
			else
			{
				switch (rotation)
				{
				case Surface.ROTATION_0:
					act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				case Surface.ROTATION_90:
					act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case Surface.ROTATION_180:
					act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					break;
				case Surface.ROTATION_270:
					act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
				}
			}
		}
	}

	/**
	 * The masked screen-size bucket is compared with LARGE, so both large and xlarge count as
	 * tablets.
	 */
	public static boolean isTablet(Context context)
	{
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
