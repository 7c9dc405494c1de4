/*
 * Decodes the burst bitmap once, when the object is made, and keeps it with an opacity that the
 * caller reads and replaces through the getter and updateOpacity.
 */
package com.peldemex.puppylwp2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The burst left by a touched item; the scene draws it at that item's place and lowers its
 * opacity each tick.
 */
public class Boom {
	private final Bitmap image;
	private int opacity;
	
	public Boom(float x, float y, int drawable, Context context, int opacity)
	{
		image = BitmapFactory.decodeResource(context.getResources(), drawable);
		this.opacity = opacity;
	}
	public Bitmap getImage() { return image; }
	public int getOpacity() { return opacity; }
	public void updateOpacity(int opacity) { this.opacity = opacity; }
}
