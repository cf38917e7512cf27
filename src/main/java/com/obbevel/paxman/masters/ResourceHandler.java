/*
 * Loads and caches game images and maps sound types to raw resource ids. getResource lazily loads
 * drawables for UI types; only SHADOW is handled, and every other type throws
 * IllegalArgumentException. The two loadResource overloads cache decoded images per resource id,
 * one at full size as BitmapDrawable and one scaled as Bitmap. Both retry once after a GC on
 * out-of-memory. Scaled loads go through getSafeBitmap, which can fall back to half size.
 */
package com.obbevel.paxman.masters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.obbevel.common.sound.SoundType;
import com.obbevel.common.ui.Type;

import java.util.HashMap;
import java.util.Map;

public class ResourceHandler {
	
	public ResourceHandler(Context context) { this.c = context; };
	
	Context c;
	Drawable shadow = null;
	Drawable lock = null;
	Drawable bonus_0 = null;
	Drawable bonus_1 = null;
	Drawable bonus_2 = null;
	Drawable bonus_3 = null;
	Drawable bonus_4 = null;
	Drawable trans = null;
	Drawable selection = null;	
	Drawable ball_0 = null;
	Drawable ball_1 = null;
	Drawable ball_2 = null;
	Drawable ball_3 = null;
	Drawable ball_4 = null;	
	Drawable ball_5 = null;
	Drawable ball_6 = null;
	Drawable ball_7 = null;
	Drawable ball_8 = null;
	Drawable ball_9 = null;
	Drawable ball_10 = null;
	Drawable ball_11 = null;
	Drawable rock = null;
	Drawable bomb = null;
	Drawable level_0 = null;
	Drawable level_1 = null;
	Drawable level_2 = null;	
	Drawable level_3 = null;
	Drawable level_4 = null;
	Drawable gravity_0 = null;
	Drawable gravity_1 = null;
	Drawable gravity_2 = null;	
	Drawable gravity_3 = null;
	Drawable gravity_4 = null;
	Drawable question = null;	
	
	/**
	 * Full-size images keyed by drawable resource id. Entries are never removed.
	 */
	Map<Integer, BitmapDrawable> map = new HashMap<Integer, BitmapDrawable>();
	/**
	 * Keyed by resource id only, so the first requested size is kept: a later call for the same id
	 * with another width or height returns that first bitmap.
	 */
	Map<Integer, Bitmap> mapBitmap = new HashMap<Integer, Bitmap>();
	
	private Bitmap getBitmap(int drawable, int width, int height) {
		// The cast requires the resource to be a BitmapDrawable; any other drawable kind throws
		// ClassCastException.
		BitmapDrawable drawSource = (BitmapDrawable) c.getResources().getDrawable(drawable);
		return Bitmap.createScaledBitmap(drawSource.getBitmap(), width, height, true);
	}
	
	public Drawable getResource(Type type){
		
		if(type.equals(Type.BALL_6) || type.equals(Type.BALL_7) || type.equals(Type.BALL_8) || type.equals(Type.BALL_9) || type.equals(Type.BALL_10) ||
				type.equals(Type.BALL_6_ALTER) || type.equals(Type.BALL_7_ALTER) || type.equals(Type.BALL_8_ALTER) || type.equals(Type.BALL_9_ALTER) || type.equals(Type.BALL_10_ALTER)){
		}
		
		switch (type) {
		case SHADOW:{
			// Loaded once and reused afterwards. SHADOW is backed by the wall image.
			if (shadow == null)
				shadow = c.getResources().getDrawable(R.drawable.wall);
			return shadow; }
		default:{
			throw new IllegalArgumentException(type + "");
			}
		}	
	}
	
	// Retries after a GC on out-of-memory, and finally at half size
	public Bitmap getSafeBitmap(int id, int width, int height){
		try{
			return getBitmap(id, width, height);
		}catch (OutOfMemoryError e) {
			try{
				System.gc();	
				return getBitmap(id, width, height);
			}catch (OutOfMemoryError e2) {
				System.gc();	
				// Third attempt at half size, e.g. 200x100 becomes 100x50. An out-of-memory error
				// here reaches the caller.
				return getBitmap(id, width/2, height/2);
			}
		}
		
	}
	
	public int getSoundResource(SoundType type){
		switch (type) {
		case SOUND_CLICK:
			return R.raw.click_button;
		case SOUND_EAT_ALL:
			return R.raw.eat_em_all;
		case SOUND_EAT_CHARACTER:
			return R.raw.eat_alien_and_im_eated;
		case SOUND_EAT_DOT:
			return R.raw.eat_dot;
		case SOUND_GAME_OVER:
			return R.raw.fail;
		case SOUND_GO:
			return R.raw.ready_steady_3times_and_wheel_click;
		case SOUND_GO3:
			return R.raw.go;
		case SOUND_WIN:
			return R.raw.stage_done_and_get_score;
		}
		// Any sound type without a case above yields 0.
		return 0;
	}
	
	public BitmapDrawable loadResource(int drawable){
		// Decodes only on the first request for this id. The retry after GC is not caught, so a
		// second out-of-memory error reaches the caller.
		if(map.get(drawable) == null){
			try{
				map.put(drawable, new BitmapDrawable(BitmapFactory.decodeResource(c.getResources(), drawable)));
			}catch (OutOfMemoryError e) {
				System.gc();
				map.put(drawable, new BitmapDrawable(BitmapFactory.decodeResource(c.getResources(), drawable)));
			} 
		}
		return map.get(drawable);
	}
	
	public Bitmap loadResource(int drawable, int width, int height){
		// getSafeBitmap already retries internally, so this outer catch only sees an error from
		// its final half-size attempt.
		if(mapBitmap.get(drawable) == null){
			try{
				mapBitmap.put(drawable, getSafeBitmap(drawable, width, height));
			} catch (OutOfMemoryError e) {
				System.gc();
				mapBitmap.put(drawable, getSafeBitmap(drawable, width, height));
			}
		}
		return mapBitmap.get(drawable);
	}
}
