/*
 * Fetches a bookmark XML feed over HTTP and saves it as the app-private file bookmarks.xml. The
 * URL comes from the default shared preferences, with a built-in fallback, and the Pair's String
 * is sent as the Cookie header. Any exception returns false. The connection and the stream are
 * released in finally on both paths.
 */
package com.melriria.bookmarktool.task;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Pair;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.melriria.bookmarktool.billing.AppUtils;

import logging.Logger;

public class DownloadBookmarksTask extends AsyncTask<Pair<Context, String>, Integer, Boolean> {
	@Override
	protected Boolean doInBackground(Pair<Context, String>... PCSs) {
		HttpURLConnection httpConnection = null;
		FileOutputStream outputStream = null;
		
		int c;
		
		try {
			URL url = new URL(PreferenceManager.getDefaultSharedPreferences(PCSs[0].first).getString(
					"com.melriria.bookmarktool.bookmarksUrl", "https://www.google.com/bookmarks/?output=xml&num=10000"));
			
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("Cookie", PCSs[0].second);
			httpConnection.connect();
			
			// MODE_PRIVATE replaces any earlier bookmarks.xml rather than appending to it.
			outputStream = PCSs[0].first.openFileOutput("bookmarks.xml", Context.MODE_PRIVATE);
			
			// Copies one byte at a time until read returns -1 at the end of the stream.
			while (true) {
				c = httpConnection.getInputStream().read();
				
				if (c < 0) {
					break;
				}
				
				outputStream.write(c);
			}
			
			Logger.info("[doInBackground] outfile: '%s'.", outputStream.toString());
			
			// Closing here lets a close failure reach the catch and return false; finally also
			// passes the stream to AppUtils.closeQuietly.
			outputStream.close();
		} catch (Exception e) {
			Logger.warn(e, "Something went wrong while downloading bookmarks from remote server: ");
			return false;
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			AppUtils.closeQuietly(outputStream);
		}
		
		return true;
	}
}
