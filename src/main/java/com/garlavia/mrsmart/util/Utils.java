/*
 * Small app helpers: a comment-count header with the count tinted mint, the installed version
 * name, opening Const.MARGET_URL with ACTION_VIEW, clearing the blurred profile bitmap from the
 * application's cache on a new thread, and a stream copy.
 */
package com.garlavia.mrsmart.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.garlavia.mrsmart.MrSmartApplication;
import com.garlavia.mrsmart.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
	public static SpannableStringBuilder getCommentHeaderText(Context context, int count) {
		String header = "댓글 " + count + "개";
		String strCount =  String.valueOf(count);
		
		SpannableStringBuilder sb = new SpannableStringBuilder(header);
        ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.global_mint));
        
        sb.setSpan(fcs, 0, header.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Setting an already attached span again moves it, so only the digits stay tinted; e.g.
        // count 12 in a header of 6 characters ends up spanning 3 to 5.
        sb.setSpan(fcs, header.indexOf(strCount), header.indexOf(strCount) + strCount.length() , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return sb;
	}
	
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			// An unknown package leaves the empty string as the result.
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}
	
	public static void openPlayStore(Context context) {
		Intent intentStore = new Intent(Intent.ACTION_VIEW, Uri.parse(Const.MARGET_URL));
		context.startActivity(intentStore);
	}
	
	public static void clearProfileCache() {
		new Thread(new Runnable() {
			public void run() {
				MrSmartApplication.getMrSmartApplicationContext().getBitmapCache().remove(Const.BLURED_BITMAP_CACHE_KEY);
			}
		}).start();
	}

	/** Copies the rest of in to out; the caller closes both. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Writes only the n bytes the last read filled, until read returns -1 at end of stream.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
