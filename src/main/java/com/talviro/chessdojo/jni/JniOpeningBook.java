/*
 * Keeps a bundled opening-book asset in the app cache directory and hands its path, with a FEN
 * position, to a native library that looks up moves. The constructor refreshes the cached file
 * when it is missing or when the "bookVersion" preference differs from the installed app's version
 * name, then saves that version. findMoves passes the stored path to the native getMoves call.
 */
package com.talviro.chessdojo.jni;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import unnamed.UriUtils;

public class JniOpeningBook {
  public static final String TAG = "JniOpeningBook";

  public final String bookPath;

  static {
    System.loadLibrary("polyglotjni");
  }

  public JniOpeningBook(Context context) {
    String cacheDir = context.getCacheDir().getPath();
    File book = new File(cacheDir, "openingbook.jet");

    try {
      // If the package lookup fails, this default is compared and saved instead, so a later
      // successful lookup will differ and trigger a refresh.
      String versionName = "";
      try {
        // Get the current app version string
        versionName = context
            .getPackageManager()
            .getPackageInfo(context.getPackageName(), 0)
            .versionName;
      } catch (PackageManager.NameNotFoundException exception) {
        Log.v("PGN", exception.getMessage() + "");
      }

      // Get shared preferences
      SharedPreferences pref =
          PreferenceManager.getDefaultSharedPreferences(context);

      // The version check refreshes the book after an app update, even though the old file still
      // exists.
      if (!book.exists() ||
          pref.getString("bookVersion", "")
              .equals(versionName) == false) {
        Log.d(TAG, "Copying opening book to internal storage...");

        String outPath = cacheDir + File.separator;

        UriUtils.copyAsset(context, book.getName(), outPath);

        Log.d(TAG, book.getName() + " copied to " + cacheDir +
            File.separator);

        // Save the new version
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("bookVersion", versionName);
        // commit() writes synchronously, so the new version is stored before the constructor
        // returns.
        editor.commit();
      }
    } catch (IOException ie) {
      Log.e(TAG, ie.getMessage());
    }
    // Assigned outside the try, so the field is set even when the copy throws IOException.
    bookPath = book.getAbsolutePath();
  }

  private native String getMoves(String filename, String fen);

  public final String findMoves(String fen) {
    return getMoves(bookPath, fen);
  }
}
