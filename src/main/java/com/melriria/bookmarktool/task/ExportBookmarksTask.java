/*
 * Writes bookmarks from one of three stores to BookmarkBackup/bookmarks.html on external storage,
 * in the Netscape bookmark file layout. doInBackground runs the top-level query and writes the
 * header and the outer list. In mode 0 it calls writeBookmarkTree for each folder row, which
 * recurses through child folders with a deeper indent. Modes 1 and 2 write a flat list of links.
 * The result is false on no rows, a directory or file failure, cancellation, a cursor closed
 * mid-walk, or a PrintWriter error.
 */
package com.melriria.bookmarktool.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.StaleDataException;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.BaseColumns;

import com.melriria.bookmarktool.provider.BookmarkConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import logging.Logger;

public class ExportBookmarksTask extends AsyncTask<ExportTaskParams, Integer, Boolean> {
	/**
	 * Writes the children of folderId at the given prefix. A folder row becomes an H3 heading with
	 * a nested DL filled by a recursive call; any other row becomes a single link. The task
	 * argument is used only to poll isCancelled, which makes this level close its cursor and
	 * return early.
	 */
	private static void writeBookmarkTree(AsyncTask<ExportTaskParams, Integer, Boolean> task, ContentResolver resolver, byte type, int folderId, PrintWriter writer, String prefix) {
		String clause;
		String[] values;
		
		Cursor cursor = null;
		
		switch (type) {
		case 0:
			// For type 0 the children are the rows that are not deleted and whose parent is
			// folderId, in ID order.
			clause = "parent=? AND deleted=?";
			values = new String[] {
				"" + folderId,
				"0",
			};
			
			cursor = resolver.query(BookmarkConstants.browserUri, BookmarkConstants.folderColumns, clause, values, BaseColumns._ID + " ASC");
			break;
			
		case 1:
			clause = "bookmark=?";
			values = new String[] {
				"1",
			};
			
			cursor = resolver.query(BookmarkConstants.chromeUri, BookmarkConstants.basicColumns, clause, values, BaseColumns._ID + " ASC");
			break;
		case 2:
			// Store 2 gets no filter here, so every row is read.
			cursor = resolver.query(BookmarkConstants.sBrowserUri, BookmarkConstants.basicColumns, null, null, BaseColumns._ID + " ASC");
			break;
		}
		
		if (cursor == null || cursor.isClosed()) {
			return;
		}
		
		// An empty folder writes nothing here; the caller has already written its DL tags, so the
		// folder shows up as an empty list.
		if (cursor.getCount() == 0) {
			cursor.close();
			return;
		}
		
		int columnBookmarkId = cursor.getColumnIndex(BaseColumns._ID);
		int columnTitle = cursor.getColumnIndex("title");
		int columnUrl = cursor.getColumnIndex("url");
		int columnFolder = cursor.getColumnIndex("folder");
		int columnParent = cursor.getColumnIndex("parent");
		
		cursor.moveToFirst();
		
		while (!cursor.isClosed() && !cursor.isAfterLast()) {
			if (task.isCancelled()) {
				cursor.close();
				return;
			}
			
			if (type == 0 && cursor.getInt(columnFolder) == 1) {
				writer.print(prefix);
				writer.printf("<DT><H3>%s</H3>", cursor.getString(columnTitle)).println();
				writer.print(prefix);
				writer.println("<DL><p>");
				
				// Each level adds four spaces: a folder written at four spaces gets its children
				// at eight and its grandchildren at twelve.
				writeBookmarkTree(task, resolver, type, cursor.getInt(columnBookmarkId), writer, "    " + prefix);
				
				writer.print(prefix);
				writer.println("</DL><p>");
			} else {
				writer.print(prefix);
				writer.printf("<DT><A HREF=\"%s\">%s</A>", cursor.getString(columnUrl), cursor.getString(columnTitle)).println();
			}
			
			cursor.moveToNext();
		}
		
		cursor.close();
	}

	@Override
	protected Boolean doInBackground(ExportTaskParams... ETPs) {
		Context context = ETPs[0].context;
		byte mode = ETPs[0].mode;
		
		File base = new File(Environment.getExternalStorageDirectory(), "BookmarkBackup");
		File outfile = new File(base, "bookmarks.html");
		String clause;
		String[] values;
		Cursor cursor = null;

		StringBuilder stringBuilder = new StringBuilder();
		
		int columnBookmarkId, columnTitle, columnUrl, columnFolder, columnParent;
		
		
		// Mode 0 starts from folder rows that are not deleted and sit at the root, meaning parent
		// 0 or no parent; their contents come from writeBookmarkTree.
		switch (mode) {
		case 0:
			clause = stringBuilder.append("deleted=? AND ")
					.append("folder=? AND ")
					.append("(parent=? OR ")
					.append("parent ISNULL OR ")
					.append("parent IS NULL)")
					.toString();
			values = new String[] {
				"0",
				"1",
				"0",
			};
			
			cursor = context.getContentResolver().query(BookmarkConstants.browserUri, BookmarkConstants.folderColumns, clause, values, BaseColumns._ID + " ASC");
			break;
			
		case 1:
			clause = "bookmark=?";
			values = new String[] {
				"1",
			};
			
			cursor = context.getContentResolver().query(BookmarkConstants.chromeUri, BookmarkConstants.basicColumns, clause, values, BaseColumns._ID + " ASC");
			break;

		case 2:
			// Store 2 rows are kept only when bookmark_type is 1.
			clause = "bookmark_type=? ";
			values = new String[] {
					"1",
			};

			cursor = context.getContentResolver().query(BookmarkConstants.sBrowserUri,
					BookmarkConstants.basicColumns,
					clause, values, BaseColumns._ID + " ASC");
			break;
		}
		
		if (cursor == null || cursor.isClosed()) {
			return false;
		}
		
		// No matching rows means no file is created or overwritten.
		if (cursor.getCount() == 0) {
			cursor.close();
			return false;
		}
		
		columnBookmarkId = cursor.getColumnIndex(BaseColumns._ID);
		columnTitle = cursor.getColumnIndex("title");
		columnUrl = cursor.getColumnIndex("url");
		columnFolder = cursor.getColumnIndex("folder");
		columnParent = cursor.getColumnIndex("parent");
		
		// mkdirs returns false when the directory already exists, so success is judged by
		// isDirectory instead.
		base.mkdirs();
		if (!base.isDirectory()) {
			Logger.error("Unable to create backup directory.");
			cursor.close();
			return false;
		}

		FileWriter writer;
		try {
			// false opens the file for overwriting, which replaces any earlier export.
			writer = new FileWriter(outfile, false);
		} catch (IOException e) {
			Logger.error(e, "Unable to create FileWriter");
			cursor.close();
			return false;
		}

		PrintWriter printer = new PrintWriter(new BufferedWriter(writer));
		
		printer.println("<!DOCTYPE NETSCAPE-Bookmark-file-1>");
		printer.println("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">");
		printer.println("<TITLE>Exported Bookmarks</TITLE>");
		printer.println("<H1>Exported Bookmarks</H1>");
		printer.println("<DL><p>");
		
		try {
			cursor.moveToFirst();
			
			while (!cursor.isClosed() && !cursor.isAfterLast()) {
				// Cancellation closes the printer, so the partial output written so far stays in
				// the file.
				if (isCancelled()) {
					cursor.close();
					printer.close();
					return false;
				}
				
				if (mode == 0 && cursor.getInt(columnFolder) == 1) {
					printer.print("    ");
					printer.printf("<DT><H3>%s</H3>", cursor.getString(columnTitle)).println();
					printer.print("    ");
					printer.println("<DL><p>");
		
					// Top-level entries sit at four spaces, so their children start at eight.
					writeBookmarkTree(this, context.getContentResolver(), mode, cursor.getInt(columnBookmarkId), printer, "        ");
					
					printer.print("    ");
					printer.println("</DL><p>");
				} else {
					printer.print("    ");
					printer.printf("<DT><A HREF=\"%s\">%s</A>", cursor.getString(columnUrl), cursor.getString(columnTitle)).println();
				}
				
				cursor.moveToNext();
			}
		} catch (StaleDataException e) {
			Logger.warn(e, "Cursor was closed on us");
			printer.close();
			cursor.close();
			return false;
		} catch (IllegalStateException e) {
			Logger.warn(e, "Cursor was closed on us");
			printer.close();
			cursor.close();
			return false;
		}

		printer.println("</DL>");

		printer.close();
		cursor.close();
		
		// PrintWriter keeps write errors to itself; a failed write or close fails the export.
		return !printer.checkError();
	}
}
