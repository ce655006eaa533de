/*
 * Supplies image streams for keys that the image loader cannot fetch by URI scheme, treating the
 * key as a bookmark row id and returning that row's stored favicon bytes. The content URI is
 * picked from the hosting MainActivity's navigationMode, so the activity passed in must be a
 * MainActivity. A missing row, cursor or favicon falls back to the bundled star icon.
 */
package com.melriria.bookmarktool.data;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.melriria.bookmarktool.MainActivity;
import com.melriria.bookmarktool.R;
import com.melriria.bookmarktool.provider.BookmarkConstants;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FaviconStreamLoader extends BaseImageDownloader {
	Activity activity;
	
	public FaviconStreamLoader(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public InputStream getStreamFromOtherSource(String id, Object extra) throws IOException {
		// The bundled star stream is opened first and closed only when a favicon blob replaces it.
		InputStream bm = context.getResources().openRawResource(R.raw.ic_bookmark_star);

		if (id != null) {
			ContentResolver resolver = context.getContentResolver();
			String[] columns = new String[] { "favicon" };
			String[] filter = { id };

			Uri uri = null;

			// Mode 0 reads browserUri, 1 reads chromeUri, and any other value reads sBrowserUri.
			switch (((MainActivity) activity).navigationMode) {
				case 0: {
					uri = BookmarkConstants.browserUri;
					break;				
				}
				case 1: {
					uri = BookmarkConstants.chromeUri;
					break;
				}
				default: {
					uri = BookmarkConstants.sBrowserUri;
					break;
				}
			}
			
			Cursor cursor = resolver.query(uri, columns, "_id=?", filter, "_id");

			if (cursor != null) {
				if (cursor.moveToNext()) {				
					int position = cursor.getColumnIndex("favicon");
					byte[] favicon = cursor.getBlob(position);

					if (favicon != null) {
						bm.close();
						bm = new ByteArrayInputStream(favicon);
					}
				}
				cursor.close();
			}
		}

		return bm;
	}

}
