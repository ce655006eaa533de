/*
 * Holds a context and a backup-type byte, the same shape as BackupParams, with a static create
 * factory that just calls the constructor.
 */
package com.melriria.bookmarktool.task;

import android.content.Context;

public class ExportParams {

  public Context context;

  public byte backupType;

  public ExportParams(final Context context, final byte backupType) {
    this.context = context;
    this.backupType = backupType;
  }

  public static ExportParams create(final Context context, final byte backupType) {
    return new ExportParams(context, backupType);
  }
}
