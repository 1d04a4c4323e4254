/*
 * Helpers that look up resource ids by name in the app's own package, decode raw-resource images
 * into drawables for view backgrounds, and resize text and views from a 1280x720 design layout to
 * the real screen. The id getters feed getString, getBitMap feeds the three background setters,
 * and scaleWidth/scaleHeight read ScreenUtil's pixel sizes, so while those are still 0 every
 * scaled size is 0.
 */
package com.zalvidor.shentu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hzyotoy.base.util.ScreenUtil;

import java.io.IOException;
import java.io.InputStream;

public class UIUtil {

	/**
	 * Resolves a layout by name via Resources.getIdentifier. It returns 0 both for a null context
	 * and for a name with no match, so callers must treat 0 as not found. The five getters below
	 * follow the same pattern for other resource types.
	 */
	public static int getLayoutId(Context context, String name) {
		if (context != null) {
			return context.getResources().getIdentifier(name, "layout",
					context.getPackageName());
		}
		return 0;
	}

	public static int getViewId(Context context, String name) {
		if (context != null) {
			return context.getResources().getIdentifier(name, "id",
					context.getPackageName());
		}
		return 0;
	}

	public static int getDrawableId(Context context, String name) {
		if (context != null) {
			return context.getResources().getIdentifier(name, "drawable",
					context.getPackageName());
		}
		return 0;
	}

	public static int getStringId(Context context, String name) {
		if (context != null) {
			return context.getResources().getIdentifier(name, "string",
					context.getPackageName());
		}
		return 0;
	}

	public static int getColorId(Context context, String name) {
		if (context != null) {
			return context.getResources().getIdentifier(name, "color",
					context.getPackageName());
		}
		return 0;
	}

	public static int getStyleId(Context context, String name) {
		if (context != null) {
			return context.getResources().getIdentifier(name, "style",
					context.getPackageName());
		}
		return 0;
	}

	@SuppressWarnings("deprecation")
	public static BitmapDrawable getBitMap(Context context, int imageID) {
		// Stays null when context is null, which is why the background setters check for null
		// before using it.
		BitmapDrawable bitmapDrawable = null;
		if (context != null) {

			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			// The image is read as a raw stream rather than through getDrawable, so the bitmap
			// keeps the file's pixel size. The stream is closed right after decoding, and a close
			// failure is only logged.
			InputStream is = context.getResources()
					.openRawResource(
							imageID);

			Bitmap bm = BitmapFactory.decodeStream(is, null,
					opt);
			try {
				is.close();
			} catch (IOException e) {
				Tools.printExceptionInfo(e);
			}
			bitmapDrawable = new BitmapDrawable(context
					.getResources(), bm);
		}
		return bitmapDrawable;
	}
	
	public static String getString(Context context, String resourceName) {
		String result = "";
		if (context != null) {
			// An unknown name yields id 0, for which Resources.getString throws
			// Resources.NotFoundException. A null context returns the empty string instead.
			int stringID = getStringId(context, resourceName);
			result = context.getResources().getString(stringID);
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	public static void setImageViewBackground(Context context,
			ImageView imageView, int imageID) {
		if (context != null) {
			if (imageView != null) {
				BitmapDrawable bitmapDrawable = getBitMap(context, imageID);
				if (bitmapDrawable != null) {
					imageView.setBackground(bitmapDrawable);
					// Clearing the image resource leaves only the decoded bitmap, drawn as the
					// background.
					imageView.setImageResource(0);

					System.gc();
				}

			}
		}
	}

	@SuppressWarnings("deprecation")
	public static void setBtnBackground(Context context, Button btn, int imageID) {
		if (context != null) {
			if (btn != null) {
				BitmapDrawable bitmapDrawable = getBitMap(context, imageID);
				if (bitmapDrawable != null) {
					btn.setBackground(bitmapDrawable);
					System.gc();
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	public static void setRelativeLayoutBackgroud(Context context,RelativeLayout RL,int imageID){
		if (context != null) {
			if (RL != null) {
				BitmapDrawable bitmapDrawable = getBitMap(context, imageID);
				if (bitmapDrawable != null) {
					RL.setBackground(bitmapDrawable);
					System.gc();
				}
			}
		}
	}

	// 以下尺寸均按 1280x720 的设计稿给出, 按屏幕实际像素缩放
	private static float scaleWidth(float width) {
		return width * ScreenUtil.sRealPixelWidth / 1280.0f;
	}

	private static float scaleHeight(float height) {
		return height * ScreenUtil.sRealPixelHeight / 720.0f;
	}

	/**
	 * Size is given in pixels of the 720-high design, scaled by screen height and applied as raw
	 * px, so the user's font scale is ignored. For example, 30 on a 1080-pixel-high screen becomes
	 * 45 px.
	 */
	public static void setTextSize(TextView tv, int size) {
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(size));
	}

	public static void setButtonTextSize(Button btn, int size) {
		setTextSize(btn, size);
	}

	/**
	 * The view must already carry layout params, and the scaled values are truncated to int. For
	 * example, width 100 on a 1920-pixel-wide screen gives 100*1920/1280 = 150.
	 */
	public static void setVisibleSize(View v, float width, float height) {
		ViewGroup.LayoutParams params = v.getLayoutParams();
		params.width = (int) scaleWidth(width);
		params.height = (int) scaleHeight(height);
		v.setLayoutParams(params);
	}

	public static void setVisibleWidth(View v, float width) {
		ViewGroup.LayoutParams params = v.getLayoutParams();
		params.width = (int) scaleWidth(width);
		v.setLayoutParams(params);
	}

	public static void setVisibleHeight(View v, float height) {
		ViewGroup.LayoutParams params = v.getLayoutParams();
		params.height = (int) scaleHeight(height);
		v.setLayoutParams(params);
	}
}
