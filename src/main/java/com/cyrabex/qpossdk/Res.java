/*
 * Turns resource names into integer ids at run time, so code can reach layouts, strings and other
 * resources without compile-time R fields. Each method takes a Context and a name. All but attr
 * and dimen forward to ResourceUtils, while those two go through the private lookup below.
 */
package com.cyrabex.qpossdk;

import android.content.Context;

/**
 * Short names for the lookups of ResourceUtils: resource ids by name in the host application's package.
 */
public final class Res
{
	public static int id(Context context, String name) { return ResourceUtils.getId(context, name); }

	public static int string(Context context, String name) { return ResourceUtils.getString(context, name); }

	public static int layout(Context context, String name) { return ResourceUtils.getLayout(context, name); }

	public static int style(Context context, String name) { return ResourceUtils.getStyle(context, name); }

	public static int drawable(Context context, String name) { return ResourceUtils.getDrawableId(context, name); }

	public static int color(Context context, String name) { return ResourceUtils.getColorId(context, name); }

	public static int anim(Context context, String name) { return ResourceUtils.getAnim(context, name); }

	public static int array(Context context, String name) { return ResourceUtils.getArray(context, name); }

	public static int xml(Context context, String name) { return ResourceUtils.getXml(context, name); }

	public static int attr(Context context, String name) { return lookup(context, "attr", name); }

	public static int dimen(Context context, String name) { return lookup(context, "dimen", name); }

	private static int lookup(Context context, String type, String name) {
		// getIdentifier returns 0 when no resource of this type and name exists, so a misspelt
		// name gives 0 rather than an exception.
		return context.getResources().getIdentifier(name, type, context.getApplicationContext().getPackageName());
	}
}
