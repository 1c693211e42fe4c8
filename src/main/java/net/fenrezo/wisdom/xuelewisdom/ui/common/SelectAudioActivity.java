/*
 * Lists the device's MP3 files and returns the path of the one tapped. loadAudio fills list once
 * from MediaStore in ascending _id order and keeps only files that exist and are non-empty.
 * getNext then inflates rows from the end of that list: 15 on create, and 5 more each time the
 * scroll view is dragged at its bottom. Each row keeps its media id in the name view's hint, and
 * click matches that id back to a path, which it returns with result code PREVIEW.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.fenrezo.commons.datacache.CacheFileUtils;
import net.fenrezo.wisdom.xuelewisdom.R;

public class SelectAudioActivity extends Activity {
	/**
	 * Number of list entries getNext has consumed so far, including entries skipped because their
	 * file was gone.
	 */
	private int n = 0;
	private LinearLayout lines;
	/**
	 * Serves as both a request code and a result code, so a child result of PREVIEW is passed on
	 * unchanged.
	 */
	private final static int PREVIEW = 1;
	private ArrayList<String> selects = new ArrayList<String>();
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	public static void show(Activity activity, int requestCode, boolean isResource)
	{
		Intent intent = new Intent(activity, SelectAudioActivity.class);
		intent.putExtra("isResource", isResource);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_selectaudio);
		lines = (LinearLayout) findViewById(R.id.items);
		loadAudio();
		getNext(15);
		findViewById(R.id.scrollView).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Only drags made after the view has left the top count. The bottom is reached
				// when the content height no longer exceeds the visible height plus the scroll
				// offset.
				if ((event.getAction() == MotionEvent.ACTION_MOVE) && (v.getScrollY() > 0))
				{
					int s = ((ScrollView) findViewById(R.id.scrollView)).getChildAt(0).getMeasuredHeight();
					if (s <= v.getHeight() + v.getScrollY())
					{
						getNext(5);
					}
				}
				// Returning false lets the ScrollView still handle the drag itself.
				return false;
			}
		});
	}

	private void loadAudio()
	{
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		ContentResolver cr = getContentResolver();
		String[] columns = { "_id", "_data" };
		// Sorting by _id ascending puts the highest ids last, and getNext reads those first.
		Cursor cur = managedQuery(uri, columns, null, null, "_id");
		if (cur == null)
		{
			return;
		}
		if (cur.moveToFirst())
		{
			int idCol = cur.getColumnIndex("_id");
			int pathCol = cur.getColumnIndex("_data");
			do
			{
				int id = cur.getInt(idCol);
				String path = cur.getString(pathCol);
				if (path.endsWith(".mp3"))
				{
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", id + "");
					map.put("path", path);
					// Entries whose file is missing on disk or has zero length are dropped before
					// any row is built.
					if (new File(path).exists() && new File(path).length() > 0)
					{
						list.add(map);
					}
				}
			}
			while (cur.moveToNext());
		}
	}

	private void getNext(int l)
	{

		for (int i = 0; i < l; i++)
		{
			if (n >= list.size())
			{
				break;
			}
			// Reads backwards: with 20 entries, the first call takes indices 19 down to 5 and the
			// next call takes 4 down to 0.
			HashMap<String, String> map = list.get(list.size() - n - 1);
			File f = new File(map.get("path"));
			if (f.exists())
			{
				View c = LayoutInflater.from(this).inflate(R.layout.item_audio, null);
				((TextView) c.findViewById(R.id.audio_name)).setText(f.getName());
				((TextView) c.findViewById(R.id.audio_name)).setHint(map.get("id"));
				((TextView) c.findViewById(R.id.audio_time)).setText(CacheFileUtils.getFileLastModifiedTime(f));
				((TextView) c.findViewById(R.id.audio_size)).setText(CacheFileUtils.getFileSizeText(f));
				lines.addView(c);
			}
			// n advances even for a skipped entry, so a missing file is not retried.
			n++;
		}

	}

	public void Back_OnClick(View v)
	{
		this.setResult(RESULT_CANCELED);
		finish();
	}

	public void click(View v)
	{
		// The hint holds the media id set in getNext, so rows whose file names match can still be
		// told apart.
		String id = ((TextView) v.findViewById(R.id.audio_name)).getHint().toString();
		if (TextUtils.isEmpty(id))
		{
			return;
		}
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).get("id").equals(id))
			{
				Intent data = new Intent();
				data.putExtra("ARG_PATH", list.get(i).get("path"));
				setResult(PREVIEW, data);
				finish();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A PREVIEW result from a screen started with request code PREVIEW is forwarded, with its
		// data, as this screen's result.
		if (requestCode == PREVIEW && resultCode == PREVIEW)
		{
			this.setResult(PREVIEW, data);
			finish();
		}
	}

}
