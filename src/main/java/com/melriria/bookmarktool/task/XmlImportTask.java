/*
 * Imports bookmarks from an XML backup file at a given path into the bookmark provider on a
 * background thread. importBackup opens the file and runs an XmlPullParser loop: start and end
 * tags toggle flags, text inside a bookmarkItem fills title and url, and each closing bookmarkItem
 * tag inserts one bookmark under the given folder and then clears those fields. The context and
 * folder id are passed down through endElement to saveBookmark rather than kept in fields. An
 * unopenable file or any exception during parsing returns false.
 */
package com.melriria.bookmarktool.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import logging.Logger;
import com.melriria.bookmarktool.billing.AppUtils;
import com.melriria.bookmarktool.data.AccountItemBuilder;
import com.melriria.bookmarktool.provider.ImportBookmarkHelper;

/**
 * Xml 備份導入任務
 */
public class XmlImportTask extends AsyncTask<XmlImportParams, Void, Boolean> {
    private XmlPullParser parser;
    /**
     * Route text events to title or url; inBookmarkItem gates all text handling.
     */
    private boolean inBookmarkItem, inTitle, inUrl;
    private String title, url;

    /**
     * 開始元素事件量
     */
    private void startElement() {
        // Other element names, including any enclosing root, are ignored.
        switch (parser.getName()) {
            case "bookmarkItem":
                inBookmarkItem = true;
                break;
            case "title":
                inTitle = true;
                break;
            case "url":
                inUrl = true;
                break;
        }
    }

    /**
     * 結束元素事件量
     */
    private void endElement(Context context, long folderId) {
        switch (parser.getName()) {
            case "bookmarkItem":
                inBookmarkItem = false;
                // Saves before clearing, so the insert uses this item's values and the next item
                // starts from empty strings.
                saveBookmark(context, folderId);
                title = "";
                url = "";
                break;
            case "title":
                inTitle = false;
                break;
            case "url":
                inUrl = false;
                break;
        }
    }

    /**
     * 文本事件量
     */
    private void handleText() {
        // title and url are null until the first item closes, so a first item missing either
        // element is saved with null.
        if (inTitle)
            title = parser.getText();
        if (inUrl)
            url = parser.getText();
    }

    /**
     * 保存書籤
     * @param context 應用上下文
     * @param folderId 文件夾
     */
    private void saveBookmark(Context context, long folderId) {
        Logger.debug("[addBookmark] title: '%s' url: '%s'.", title, url);
        // Every item becomes one row directly under folderId converted to an int; there is no
        // label handling here, unlike InternalBookmarksLoader.
        ImportBookmarkHelper.insertBookmark(context.getContentResolver(),
                AccountItemBuilder.create()
                        .setTitle(title)
                        .setUrl(url)
                        .setFolder(0)
                        .setParent(AppUtils.toInt(folderId))
                        .setSelected(true)
                        .build());
    }

    /**
     * 備份導入主方法
     * @param importParams 導入參數
     * @return 導入任務是否成功
     */
    protected Boolean importBackup(XmlImportParams... importParams) {
        // Only the first XmlImportParams is read; an empty array throws before any file access.
        final Context context = importParams[0].context.getApplicationContext();
        final String path = importParams[0].path;
        final long folderId = importParams[0].folderId;
        final File file = new File(path);

        FileInputStream inputStream;
        try {
            // The file is opened outside the parsing try, so a missing file returns false with a
            // warning, and the finally below only ever closes a stream that was opened.
            inputStream = new FileInputStream(file);
        }
        catch (FileNotFoundException e) {
            Logger.warn(e, "Can't open backup XML file for reading:");
            return false;
        }

        try {
            // Uses the factory class named by the standard system property, or the default when it
            // is unset.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance(System.getProperty(XmlPullParserFactory.PROPERTY_NAME), null);
            factory.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser = factory.newPullParser();

            // The encoding is fixed to UTF-8 here, whereas InternalBookmarksLoader lets the parser
            // detect it.
            parser.setInput(inputStream, "UTF-8");

            int eventType = parser.getEventType();
            // The first pass sees START_DOCUMENT, which is only logged.
            do {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        Logger.debug("START_DOCUMENT name: '%s'.", parser.getName());
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        Logger.debug("END_DOCUMENT name: '%s'.", parser.getName());
                        break;
                    case XmlPullParser.START_TAG:
                        startElement();
                        break;
                    case XmlPullParser.END_TAG:
                        endElement(context, folderId);
                        break;
                    case XmlPullParser.TEXT:
                        // Whitespace and other text outside a bookmarkItem are dropped.
                        if (inBookmarkItem)
                            handleText();
                        break;
                }

                eventType = parser.next();
            }
            while (eventType != XmlPullParser.END_DOCUMENT);
        }
        catch (Exception e) {
            // Any failure, including one thrown while inserting, ends the import here, and items
            // already inserted remain.
            Logger.warn(e, "[doInBackground] error parsing '%s'.", file);
            return false;
        }
        finally {
            AppUtils.closeQuietly(inputStream);
        }

        return true;
    }

    @Override
    protected Boolean doInBackground(XmlImportParams... params) {
        // Runs the whole import on the AsyncTask worker thread; the Boolean goes to onPostExecute.
        return importBackup(params);
    }
}
