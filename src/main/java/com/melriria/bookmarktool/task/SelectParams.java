/*
 * Carries the context, the root folder id and the target selected state for SelectTask. create is
 * a static shorthand for the constructor.
 */
package com.melriria.bookmarktool.task;

import android.content.Context;

public class SelectParams {

  public Context context;

  public long folderId;

  public boolean selected;

  public SelectParams(final Context context, final long folderId, final boolean selected) {
    this.context = context;
    this.folderId = folderId;
    this.selected = selected;
  }

  public static SelectParams create(final Context context, final long folderId,
      final boolean selected) {
    return new SelectParams(context, folderId, selected);
  }
}
