/*
 * Reads bookmarks.xml from the app's private files on a background thread and inserts each
 * bookmark element it describes into the bookmark provider. loadBookmarks drives an XmlPullParser
 * loop: start and end tags set and clear flags, text inside a bookmark fills title, url and
 * labels, and each closing bookmark tag calls saveBookmark and then resets that state. A bookmark
 * with labels is inserted once per label, under the id that findOrInsertBookmarkId returns for the
 * label, and these ids are cached in labelIds; a bookmark without labels goes directly under the
 * folder id passed in. Any exception ends the load with a false result.
 */
package com.melriria.bookmarktool.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import logging.Logger;
import com.melriria.bookmarktool.billing.AppUtils;
import com.melriria.bookmarktool.data.Bookmark;
import com.melriria.bookmarktool.provider.ImportBookmarkHelper;

/**
 * 內置書籤加載
 */
public class InternalBookmarksLoader  extends AsyncTask<LoadParams, Void, Boolean> {
    private Context context;
    private XmlPullParserFactory parserFactory;
    private XmlPullParser parser;
    private List<String> labels;
    /**
     * Tell handleText which element the current text belongs to.
     */
    private boolean inBookmark, inTitle, inUrl, inLabel;
    private String title, url;
    private long folderId;

    /** 標籤ID緩存 */
    private HashMap<String, Long> labelIds = new HashMap<>();

    /**
     * 開始標記
     */
    private void startElement() {
        // Element names outside these four, such as a root element, are ignored.
        switch (parser.getName()) {
            case "bookmark":
                inBookmark = true;
                break;
            case "title":
                inTitle = true;
                break;
            case "url":
                inUrl = true;
                break;
            case "label":
                inLabel = true;
                break;
        }
    }

    /**
     * 結束標記
     */
    private void endElement() {
        switch (parser.getName()) {
            case "bookmark":
                inBookmark = false;
                // The bookmark is saved before the fields are reset so it uses its own values. The
                // reset keeps them from leaking into the next bookmark, so a later bookmark that
                // lacks a title or url element gets an empty string.
                saveBookmark();
                title = "";
                url = "";
                labels.clear();
                break;
            case "title":
                inTitle = false;
                break;
            case "url":
                inUrl = false;
                break;
            case "label":
                inLabel = false;
                break;
        }
    }

    /**
     * 處理文本進行賦值
     */
    private void handleText() {
        // The flags are not exclusive, but only one is normally true, because each element clears
        // its flag when it closes.
        if (inTitle)  title = parser.getText();
        if (inUrl)    url = parser.getText();
        // Each label element adds one entry, so a bookmark with two label elements is inserted
        // twice.
        if (inLabel)  labels.add(parser.getText());
    }

    /** 保存書籤 */
    private void saveBookmark() {
        if (!labels.isEmpty()) {
            for(String label: labels) {
                // A new Bookmark is built for every label so that each insert is a separate row;
                // its parent is overwritten below.
                final Bookmark bookmark = new Bookmark(url, title, 0, 1, true);
                Long id = labelIds.get(label);
                if (id == null) {
                    id = ImportBookmarkHelper.findOrInsertBookmarkId(context.getContentResolver(), label, folderId);
                    labelIds.put(label, id);
                    Logger.debug("[addBookmark] label: '%s', id: %d", label, id);
                }
                // Narrows the long id to an int for the parent field.
                bookmark.parent = id.intValue();

                Logger.debug("[addBookmark]\ntitle: '%s'\nurl: '%s'\nparent: %d", bookmark.title, bookmark.url, bookmark.parent);
                // A null result aborts the whole load through loadBookmarks' catch, but bookmarks
                // inserted before that point stay.
                if (ImportBookmarkHelper.insertBookmark(context.getContentResolver(), bookmark) == null)
                    throw new IllegalStateException("Failed to insert bookmark.");
            }
        }
        else {
            if (ImportBookmarkHelper.insertBookmark(context.getContentResolver(),
                    new Bookmark(url, title, 0, AppUtils.toInt(folderId), true)) == null)
                throw new IllegalStateException("Failed to insert bookmark.");
        }
    }

    /**
     * 加載書籤入口方法
     *
     * @param params 書籤參數
     * @return 加載結果
     */
    protected Boolean loadBookmarks(LoadParams... params) {
        boolean result = true;
        FileInputStream inputStream = null;
        // Only the first LoadParams is read; an empty array throws here, before the try.
        context = params[0].context.getApplicationContext();
        folderId = params[0].folderId;

        try {
            // Uses the factory class named by the standard system property, or the default when
            // that property is unset.
            parserFactory = XmlPullParserFactory.newInstance(System.getProperty(XmlPullParserFactory.PROPERTY_NAME), null);
            parserFactory.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser = parserFactory.newPullParser();

            // A missing file throws FileNotFoundException, which the catch below turns into false.
            inputStream = context.openFileInput("bookmarks.xml");
            // A null encoding lets the parser detect it from the document.
            parser.setInput(inputStream, null);

            // Created before the loop because endElement clears it after each bookmark.
            labels = new ArrayList<>();

            int eventType = parser.getEventType();
            // The do-while handles the current event first and then advances, stopping once next()
            // reports END_DOCUMENT.
            do {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        startElement();
                        break;
                    case XmlPullParser.END_TAG:
                        endElement();
                        break;
                    case XmlPullParser.TEXT:
                        // Text between bookmarks, such as whitespace, is skipped.
                        if (inBookmark)
                            handleText();
                        break;
                }

                eventType = parser.next();
            }
            while (eventType != XmlPullParser.END_DOCUMENT) ;
        }
        catch (Exception e) {
            Logger.error(e, "doInBackground() error: ");
            result = false;
        }
        finally {
            // inputStream is still null here if the factory or openFileInput failed.
            AppUtils.closeQuietly(inputStream);
        }

        return result;
    }

    @Override
    protected Boolean doInBackground(LoadParams... params) {
        return loadBookmarks(params);
    }
}
