// Stand-in for the push SDK's settings provider shared by the app's processes. Its short member
// names are the SDK's own: db(app) gives the settings (ac), acV() an editor, bm(k, v) puts a
// string, fz() tells whether the settings can be read. Here one SharedPreferences file holds them.
package com.ss.android.pushmanager.setting;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

public class PushMultiProcessSharedProvider extends ContentProvider {
    private static final String PREFS_NAME = "push_multi_process_shared";

    public static ac db(Application application) {
        return new ac(application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    }

    public static class ac {
        private final SharedPreferences prefs;

        ac(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public String getString(String key, String defValue) {
            return prefs.getString(key, defValue);
        }

        public ad acV() {
            return new ad(prefs.edit());
        }

        public boolean fz() {
            return prefs != null;
        }
    }

    public static class ad {
        private final SharedPreferences.Editor editor;

        ad(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public ad bm(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }

    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
