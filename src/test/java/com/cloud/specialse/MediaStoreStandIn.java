package com.cloud.specialse;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

/**
 * The phone's media store, for the tests that pick or shoot pictures (ChatTest, SettingsTest, ProfileTest): the
 * pictures on the device, newest first; a camera shot is inserted as row 1, in the file {@link #shot()}.
 */
public class MediaStoreStandIn extends ContentProvider {
	/**
	 * Kept newest first, so the path at index i is the row whose uri ends in i + 1.
	 */
	private final List<String> paths = new ArrayList<String>();

	/** Puts a fresh media store in place of the phone's and returns it. */
	static MediaStoreStandIn install() {
		return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	/** A picture already on the device, newer than those added before. */
	void add(String path) {
		// Going in at the front makes the new picture row 1 and moves every older row down by one.
		paths.add(0, path);
	}

	/** The file that a camera shot inserted into the store is kept in. */
	File shot() {
		return new File(getContext().getCacheDir(), "DCIM/shot.jpg");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		for (int i = 0; i < paths.size(); i++)
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || uri.getLastPathSegment().equals("" + (i + 1)))
				c.addRow(new Object[] { paths.get(i) });
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The camera writes into shot() after this returns, so its DCIM folder has to exist first.
		shot().getParentFile().mkdirs();
		add(shot().getAbsolutePath());
		// Always "1", because add has just put the shot at the front.
		return Uri.withAppendedPath(uri, "1");
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Opens the newest picture whatever row the uri names. With no pictures added, get(0)
		// throws.
		return ParcelFileDescriptor.open(new File(paths.get(0)), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// scan_file, which starting the camera with a file as EXTRA_OUTPUT calls: a scanned file keeps its own uri.
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override public boolean onCreate() { return true; }
	@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
	@Override public int delete(Uri uri, String s, String[] a) { return 0; }
	@Override public String getType(Uri uri) { return "image/jpeg"; }
}
