/*
 * Decodes an item's bitmap once and tracks its position, speed and fixed id; reset lets the same
 * object be placed again with new values, and move advances it by elapsed time.
 */
package com.peldemex.puppylwp2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A falling item. The position stays fractional, so a slow speed over a short frame is not lost
 * to rounding.
 */
public class Logo {
	/**
	 * Kept as floats: at 0.3 pixels per millisecond a 25 ms frame adds 7.5, and the half pixel
	 * carries into the next frame.
	 */
	private float x, y;
	// pixels per millisecond
	private float speed;
	private final Bitmap image;
	private final int id;
	
	public Logo(int x, int y, float speed, int drawable, Context context, int id)
	{
		image = BitmapFactory.decodeResource(context.getResources(), drawable);
		this.id = id;
		reset(x, y, speed);
	}
	public void reset(int x, int y, float speed)
	{
		this.x = x;
		this.y = y;
		this.speed = speed;
	}
	// moves the item down by the distance covered in elapsed milliseconds
	public void move(int elapsed) { y += speed * elapsed; }
	public float getX() { return x; }
	public float getY() { return y; }
	public int getWidth() { return image.getWidth(); }
	public int getHeight() { return image.getHeight(); }
	public int getId() { return id; }
	public Bitmap getImage() { return image; }
}
