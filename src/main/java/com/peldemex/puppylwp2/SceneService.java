package com.peldemex.puppylwp2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.peldemex.puppylwp2.LWPConfig.ScreenType;

import java.util.ArrayList;
import java.util.Random;

public class SceneService extends WallpaperService
{	
	@Override
	public Engine onCreateEngine() 
	{		
		return new SceneEngine();
	}
	
	class SceneEngine extends Engine 
	{
		// arraylist which is to hold the items
		private ArrayList<Logo> arr_logos;
		// handler
		private Handler scene_handler;
		// bitmaps
		private Bitmap background;
		/**
		 * Posted to scene_handler. It advances the boom fade by one step, then draws, and
		 * drawFrame reschedules it.
		 */
		private final Runnable draw_scene_task = new Runnable() 
		{
			public void run() 
			{
				// if the boom is disappearing, reduce the opacity of the image
				if (boom_disappearing)
				{
					// The boom starts at 255, so 85 per tick gives 170, 85, 0, and the tick after
					// that clears the flag.
					if (boom.getOpacity() <= 0){ setBoomDisappearingState(false); }
					else { boom.updateOpacity(boom.getOpacity() - 85); }
				}
				drawFrame();
			}	
		};	
		private Random random;
		private boolean check_score, visible, boom_disappearing, boom_activated, show_streak, streak_bonus, streak_label_fading;
		private float offset = 0;
		private int item_drawable, counter, textOp, touchpoint_x, touchpoint_y;
		private long start_time, now, streak_time_elapsed, streak_start_time;
		// get the logo object who is touched
		private Logo logoToBoom;
		private Boom boom;
		private Paint paint, text_paint, stroke_paint;
		private LWPConfig config;
		
		SceneEngine()
		{
			super();
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) 
		{
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			config = new LWPConfig();
			// determine the screen width & height
			Display display =  ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			config.screen_width = display.getWidth();  // deprecated
		    config.screen_height = display.getHeight();  // deprecated
			// work out what screen type we have
		    setScreenType(config.screen_height, config.screen_width);
			initializeScene();
		}
		private void setScreenType(int screen_height, int screen_width)
		{
			// 854 is checked first, so a 480x854 screen is HDPI854, not MDPI.
			if (screen_height == 854 || screen_width == 854) { config.screen_type = ScreenType.HDPI854; }
			else if (screen_height == 480 || screen_width == 480) { config.screen_type = ScreenType.MDPI; }
			else { config.screen_type = ScreenType.HDPI; }
		}
		private void initializeScene()
		{
			// Bound to the looper of the thread calling onCreate, so draw_scene_task runs there.
			scene_handler = new Handler();
			setBoomState(false);
			setBoomDisappearingState(false);
			counter = 0; textOp = 0;
			// Decode the background bitmap for the screen type
			if (config.screen_type == ScreenType.HDPI854)
			{
				background = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.wallpaper);
			}
			else if (config.screen_type == ScreenType.MDPI)
			{
				background = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.wallpaper);
			}
			else
			{
				background = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.wallpaper);
			}
			// Create a new random number
			random = new Random();
			paint = new Paint();
			// arraylist of logos
			arr_logos = new ArrayList<Logo>(10);
			// Each logo's id is its list index; the remove on touch and the re-add after the boom
			// both rely on this.
			for(int x = 0; x < 10; x++)
			{
				// generate a random number between 0-1 to determine which item_drawable to use
				int item_drawable = 0;
				switch(random.nextInt(2))
				{
				case 0: item_drawable = R.drawable.item1;break;
				case 1: item_drawable = R.drawable.item2;break;
				}
				// Start heights run past the bottom of the screen; any y above screen_height is
				// reset on the first update.
				if (config.screen_type == ScreenType.MDPI) { arr_logos.add(new Logo(random.nextInt(config.screen_width), random.nextInt(config.screen_height + 640), 0.1f, item_drawable, getBaseContext(), x)); }
				else { arr_logos.add(new Logo(random.nextInt(config.screen_width), random.nextInt(config.screen_height + 800), 0.3f, item_drawable, getBaseContext(), x)); }
			}
			text_paint = new Paint();
			text_paint.setAntiAlias(true);
			text_paint.setColor(Color.RED);
			text_paint.setTextAlign(Align.CENTER);
			text_paint.setTypeface(Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/digistrip.ttf"));
			text_paint.setAlpha(0);
			text_paint.setStrokeWidth(2);
			
			stroke_paint = new Paint();
			stroke_paint.setAntiAlias(true);
			stroke_paint.setColor(Color.BLACK);
			stroke_paint.setTextAlign(Align.CENTER);
			stroke_paint.setTypeface(Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/digistrip.ttf"));
			stroke_paint.setStyle(Paint.Style.STROKE);
			stroke_paint.setStrokeWidth(2);
			if (config.screen_type == ScreenType.MDPI) { text_paint.setTextSize(47); stroke_paint.setTextSize(47); }
			else { text_paint.setTextSize(72); stroke_paint.setTextSize(72); }
			// Seeds the elapsed time for the first physics update.
			start_time = System.currentTimeMillis();
			streak_start_time = 0;
		}
		@Override
		public void onDestroy() 
		{
			super.onDestroy();
			scene_handler.removeCallbacks(draw_scene_task);
		}
		
		@Override
		public void onVisibilityChanged(boolean visible)
		{
			// drawFrame reschedules itself only while this flag is true.
			this.visible = visible;
			if (visible) { drawFrame(); }
			else { scene_handler.removeCallbacks(draw_scene_task); }
		}
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) 
		{
			super.onSurfaceChanged(holder, format, width, height);
			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) 
		{
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) 
		{
			super.onSurfaceDestroyed(holder);
			this.visible = false;
			scene_handler.removeCallbacks(draw_scene_task);
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) 
		{
			// scroll the background by the home screen's pixel offset
			offset = xPixelOffset;
		}
		
		@Override
		 public void onTouchEvent(MotionEvent ev) 
		{
			touchpoint_x = (int) ev.getX();
			touchpoint_y = (int) ev.getY();
			
			// Only a finger down counts as a hit, and the first matching logo in list order wins. A touch
			// is ignored until the previous hit's logo is put back, so each id still matches its index.
			if ( ev.getAction() == MotionEvent.ACTION_DOWN && !boom_activated ) 
			{
				for (Logo logo : arr_logos)
				{
					// The bounds are strict, so a touch exactly on an edge misses.
					if(touchpoint_x > logo.getX() && touchpoint_x < logo.getX() + logo.getWidth() && touchpoint_y > logo.getY() && touchpoint_y < logo.getY() + logo.getHeight()) 
					{
					    // The touch has occurred within the logo's view.
						logoToBoom = logo;
						// The break right after removal is required, since the for-each iterator
						// would throw ConcurrentModificationException on its next step.
						arr_logos.remove(logo.getId());
						setLogoTouched(true);
						setBoomState(true);
						break;
					}
				}
			}
			super.onTouchEvent(ev);
		}

		// This method actually draws the wallpaper
		private void drawFrame() 
		{
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;

			// lockCanvas returns null while the surface is not ready; in that case the frame is
			// skipped and physics does not advance.
			try {
				c = holder.lockCanvas();
				if (c != null) 
				{
					updatePhysics();
					drawScene(c);
				}
			} 
			finally {
				// This unlocks in finally, so the surface is released even if drawing throws.
				if (c != null) { holder.unlockCanvasAndPost(c); }
			}

			// This is a 25 ms frame loop. A pending post is taken back first, so there is only one;
			// onVisibilityChanged and onSurfaceDestroyed remove it to stop the loop.
			scene_handler.removeCallbacks(draw_scene_task);
			if (visible) { scene_handler.postDelayed(draw_scene_task, 25); }
		}
		// actually draw the scene
		private void drawScene(Canvas canvas)
		{	
			// draw background, scrolled to the position set by the users home
			canvas.drawBitmap(background, offset, 0, null);
			// draw the items
			for (Logo logo : arr_logos) {
				// draw it to the Canvas
				canvas.drawBitmap(logo.getImage(), logo.getX(), logo.getY(), null);
			}
			// draw the boom where logo was originally
			if (boom_disappearing) { canvas.drawBitmap(boom.getImage(), logoToBoom.getX(), logoToBoom.getY(), paint); }
			// draw streak
			if (show_streak)
			{
				canvas.drawText(Integer.toString(counter), logoToBoom.getX(), logoToBoom.getY(), text_paint);
				canvas.drawText(Integer.toString(counter), logoToBoom.getX(), logoToBoom.getY(), stroke_paint);
				// The label shows at full opacity for one frame, then the fade takes over.
				setShowStreak(false);
				setFadeStreakLabel(true);
			}
			else if (streak_label_fading)
			{
				canvas.drawText(Integer.toString(counter), logoToBoom.getX(), logoToBoom.getY(), text_paint);
				canvas.drawText(Integer.toString(counter), logoToBoom.getX(), logoToBoom.getY(), stroke_paint);
			}
		}
		// updates the physics
		private void updatePhysics() 
		{
			now = System.currentTimeMillis();
			// Milliseconds since the previous update; after a pause it spans the whole pause.
			int elapsed = (int) (now - start_time);
			// set the streak time elapsed. If 0.5 seconds or more have passed, set counter back to 0
			if (check_score)
			{
				streak_time_elapsed = now - streak_start_time;
				if (streak_time_elapsed >= 500)
				{
					counter = 0;
					setShowStreak(false);
				}
				else
				{
					counter++;
					// Every fifth consecutive hit shows the streak label.
					if (counter % 5 == 0) { setShowStreak(true); }
				}
				// A touch is scored once, and this hit's time becomes the start for the next gap.
				setLogoTouched(false);
				streak_start_time = now;
			}
			if (show_streak)
			{
				// set up the streak label
				textOp = 255;
				text_paint.setColor(Color.RED);
				text_paint.setAlpha(textOp); stroke_paint.setAlpha(textOp);
				if (config.screen_type == ScreenType.MDPI) { text_paint.setTextSize(47); stroke_paint.setTextSize(47); }
				else { text_paint.setTextSize(72); stroke_paint.setTextSize(72); }
			}
			if (streak_bonus)
			{
				// full opacity
				textOp = 255;
				text_paint.setColor(Color.YELLOW);
				text_paint.setAlpha(textOp);
				// increase the text label size
				if (config.screen_type == ScreenType.MDPI) { text_paint.setTextSize(63); stroke_paint.setTextSize(63); }
				else { text_paint.setTextSize(96); stroke_paint.setTextSize(96); }
 			}
			// 255 drops by 51 per frame to 0 in five frames; the following frame ends the fade.
			if (streak_label_fading && textOp >= 51)
			{
				textOp -= 51;
				text_paint.setAlpha(textOp); stroke_paint.setAlpha(textOp);
			}
			else if (streak_label_fading && textOp == 0) { setFadeStreakLabel(false); }
			if (boom_activated) 
			{	
				// create the boom graphic
				// The boom appears where the touched logo was.
				if (config.screen_type == ScreenType.MDPI) { boom = new Boom(logoToBoom.getX(), logoToBoom.getY(), R.drawable.boom, getBaseContext(), 255); }
				else { boom = new Boom(logoToBoom.getX(), logoToBoom.getY(), R.drawable.boom, getBaseContext(), 255); }
				setBoomState(false);
				setBoomDisappearingState(true);
				// add a new view in place of the boomed one
				switch(random.nextInt(2))
				{
				case 0: item_drawable = R.drawable.item1;break;
				case 1: item_drawable = R.drawable.item2;break;
				}
				// The replacement goes back at the same index with the same id and starts at the
				// top, y 0.
				if (config.screen_type == ScreenType.MDPI) { arr_logos.add(logoToBoom.getId(), new Logo(random.nextInt(config.screen_width), 0, 0.1f, item_drawable, getBaseContext(), logoToBoom.getId())); }
				else { arr_logos.add(logoToBoom.getId(), new Logo(random.nextInt(config.screen_width), 0, 0.3f, item_drawable, getBaseContext(), logoToBoom.getId())); }
			}
			if (boom_disappearing) { paint.setAlpha(boom.getOpacity()); }
			// move the items
			for (Logo logo : arr_logos)
			{
				if (logo.getY() > config.screen_height) 
				{
					// Respawn heights reach less far below the screen than the initial spread (240
					// or 400 against 640 or 800).
					if (config.screen_type == ScreenType.MDPI) { logo.reset(random.nextInt(config.screen_width), random.nextInt(config.screen_height + 240), 0.1f); }
					else { logo.reset(random.nextInt(config.screen_width), random.nextInt(config.screen_height + 400), 0.3f); }
				}
				else 
				{
					// move the view
					logo.move(elapsed); 
				}
			}
			start_time = now;
		}
		// boolean
		private void setLogoTouched(boolean _logo_touched) { check_score = _logo_touched; }
		private void setBoomState(boolean _boom_activated) { boom_activated = _boom_activated; }
		private void setBoomDisappearingState(boolean _boom_disappearing) { boom_disappearing = _boom_disappearing; }
		private void setFadeStreakLabel(boolean _streak_fading) { streak_label_fading = _streak_fading; }
		private void setShowStreak(boolean _show_streak) { show_streak = _show_streak; }
		
	}
}
