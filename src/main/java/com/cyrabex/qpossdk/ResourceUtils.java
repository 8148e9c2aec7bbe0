/*
 * Resolves Android resources by their name at run time. Each public method fixes a resource type
 * such as "layout", "color" or "dimen" and hands the name to getIdentifier, which looks it up in
 * the application's package. The ID getters return that number directly. getColorValue,
 * getDrawable, getDimension, getInteger and getBoolean pass it on to Resources to load the value
 * itself.
 */
package com.cyrabex.qpossdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

 public final class ResourceUtils
 {
   public static int getId(Context context, String name)
   {
     return getIdentifier(context, "id", name);
   }
 
   public static int getString(Context context, String name)
   {
     return getIdentifier(context, "string", name);
   }
 
   public static int getLayout(Context context, String name)
   {
     return getIdentifier(context, "layout", name);
   }
 
   public static int getStyle(Context context, String name)
   {
     return getIdentifier(context, "style", name);
   }
 
   public static int getDrawableId(Context context, String name)
   {
     return getIdentifier(context, "drawable", name);
   }
 
   public static int getColorId(Context context, String name)
   {
     return getIdentifier(context, "color", name);
   }
 
   public static int getAnim(Context context, String name)
   {
     return getIdentifier(context, "anim", name);
   }
 
   public static int getArray(Context context, String name)
   {
     return getIdentifier(context, "array", name);
   }
 
   public static int getXml(Context context, String name)
   {
     return getIdentifier(context, "xml", name);
   }
 
   /**
    * Resources.getColor throws Resources.NotFoundException when the lookup yields 0, so an unknown
    * name fails here instead of returning a value.
    */
   public static int getColorValue(Context context, String name)
   {
     return context.getResources().getColor(getIdentifier(context, "color", name));
   }
 
   public static Drawable getDrawable(Context context, String name)
   {
     return context.getResources().getDrawable(getIdentifier(context, "drawable", name));
   }
   public static float getDimension(Context context, String name) {
     return context.getResources().getDimension(getIdentifier(context, "dimen", name));
   }
   public static int getInteger(Context context, String name) {
     return context.getResources().getInteger(getIdentifier(context, "integer", name));
   }
 
   public static boolean getBoolean(Context context, String name) {
     return context.getResources().getBoolean(getIdentifier(context, "bool", name));
   }
 
   /**
    * Blank input is rejected with NullPointerException, including names made only of spaces, since
    * both strings are trimmed for the check. For a well-formed but unknown name,
    * Resources.getIdentifier returns 0, which the ID getters pass straight back.
    */
   private static int getIdentifier(Context context, String type, String name) {
     if (context == null) {
       throw new NullPointerException("the context is null");
     }
     if ((type == null) || (type.trim().length() == 0)) {
       throw new NullPointerException("the type is null or empty");
     }
     if ((name == null) || (name.trim().length() == 0)) {
       throw new NullPointerException("the attrNme is null or empty");
     }
 
     Resources resources = context.getResources();
     // The package comes from the application context, so lookups target the app's package for
     // whatever Context is passed in.
     return resources.getIdentifier(name, type, context.getApplicationContext().getPackageName());
   }
 }
