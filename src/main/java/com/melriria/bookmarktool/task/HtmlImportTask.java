/*
 * Imports a bookmarks HTML export by pull-parsing it and inserting rows through
 * ImportBookmarkHelper. A stack of parent ids starts with the target folder. Text after an H3
 * creates a folder under the current top and pushes its id, and each closing DL pops one level. An
 * A tag with a usable href arms isBookmark, so the next text becomes that bookmark's title. Any
 * failure, including an insert that returns null, stops the rest of the import and returns false;
 * rows already inserted stay.
 */
package com.melriria.bookmarktool.task;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Xml;

import com.melriria.bookmarktool.billing.AppUtils;
import com.melriria.bookmarktool.data.Bookmark;
import com.melriria.bookmarktool.provider.ImportBookmarkHelper;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.LinkedList;

import logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HtmlImportTask extends AsyncTask<HtmlImportParams, Void, Boolean> {
    @Override
    protected Boolean doInBackground(HtmlImportParams... params) {
        // The application context is used rather than the caller's.
        Context context = params[0].context.getApplicationContext();
        String path = params[0].path;
        long folderId = params[0].folderId;
        LinkedList<Long> parentList = new LinkedList<Long>(Arrays.asList(folderId));
        boolean item = false;
        boolean isBookmark = false;
        String url = "";
        FileInputStream stream = null;

        try {
            // get a factory
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setValidating(false);
            // Relaxed mode lets the parser read HTML-style markup that strict XML parsing would
            // reject.
            factory.setFeature(Xml.FEATURE_RELAXED, true);
            factory.setNamespaceAware(true);
            XmlPullParser pullParser = factory.newPullParser();

            // we will parse the document from a stream
            stream = new FileInputStream(path);
            pullParser.setInput(stream, null);
            int event = pullParser.getEventType();
            do {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Tag names are upper-cased, so a and A match alike.
                        if (pullParser.getName().toUpperCase().equals("A")) {
                            // Attribute names are matched ignoring case too. An anchor without
                            // one is no bookmark.
                            url = null;
                            for (int i = 0; i < pullParser.getAttributeCount(); i++) {
                                if (pullParser.getAttributeName(i).equalsIgnoreCase("HREF")) {
                                    url = pullParser.getAttributeValue(i);
                                }
                            }
                            // Skip places like that
                            if (url != null && !url.startsWith("place:")) {
                                isBookmark = true;
                            } else {
                                isBookmark = false;
                            }
                        }
                        // item marks that the next text event is a folder title.
                        if (pullParser.getName().toUpperCase().equals("H3")) {
                            item = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Pop the parentID
                        if (pullParser.getName().toUpperCase().equals("DL")) {
                            parentList.pop();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Only the first text event after a qualifying anchor becomes the title,
                        // because isBookmark is cleared right after the insert. Example: H3 Work,
                        // then DL, then A with href x and text X, then the DL closes. Work is
                        // inserted under folderId and its id is pushed. X is inserted under Work,
                        // and the closing DL pops back to folderId.
                        if (isBookmark) {
                            String title = pullParser.getText();

                            // Now that we have the title and URL, insert a bookmark item
                            if (ImportBookmarkHelper.insertBookmark(context.getContentResolver(),
                                    new Bookmark(url, title, 0, parentList.peek().intValue(), true)) == null) {
                                throw new Exception("Failed to insert bookmark.");
                            }
                            Logger.debug("Bookmark: parentID: %d, title '%s', url: '%s'.", parentList.peek(), title, url);

                            isBookmark = false;
                        }

                        if (item) {
                            String title = pullParser.getText();

                            // Insert our newly created folder
                            Uri folder = ImportBookmarkHelper.insertBookmark(context.getContentResolver(),
                                    new Bookmark("", title, 1, parentList.peek().intValue(), true));
                            if (folder == null) {
                                throw new Exception("Failed to create new folder.");
                            }
                            // the new folder becomes the parent of what follows
                            parentList.push(ContentUris.parseId(folder));
                            Logger.debug("Folder: id: %d, title '%s'.", parentList.peek(), title);

                            url = "";
                            item = false;
                        }
                        break;
                }

                event = pullParser.next();
            } while (event != XmlPullParser.END_DOCUMENT);

        } catch (Exception e) {
            Logger.error(e, "doInBackground() error: ");
            return false;
        } finally {
            // The stream is closed on every path, including a parse error before any insert.
            AppUtils.closeQuietly(stream);
        }

        return true;
    }
}
