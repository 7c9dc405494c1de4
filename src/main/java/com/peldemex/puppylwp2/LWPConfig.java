/*
 * Holds the display size and the screen category the scene engine picks from it.
 */
package com.peldemex.puppylwp2;

public class LWPConfig {
	public int screen_height;
	public int screen_width;
	public ScreenType screen_type;
	
	/**
	 * Either dimension equal to 854 gives HDPI854, else 480 gives MDPI, otherwise HDPI.
	 */
	public enum ScreenType {
		MDPI, HDPI, HDPI854
	}
}
