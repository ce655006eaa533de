/*
 * Bundles the context and the backup-type byte that BackupTask reads. A type of 0, 1 or 2 picks
 * the browser source, and any other value is handled as 0.
 */
package com.melriria.bookmarktool.task;

import android.content.Context;

public class BackupParams {

  public Context context;

  public byte backupType;

  public BackupParams(final Context context, final byte backupType) {
    this.context = context;
    this.backupType = backupType;
  }

  public static BackupParams create(final Context context, final byte backupType) {
    return new BackupParams(context, backupType);
  }
}
