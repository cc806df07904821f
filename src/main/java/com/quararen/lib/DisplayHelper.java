package com.quararen.lib;

import android.content.Context;

public class DisplayHelper
{
	// dp转px
	public static int dip2px(Context context, float dpValue)
	{
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	// px转dp
	public static int px2dip(Context context, float pxValue)
	{
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
