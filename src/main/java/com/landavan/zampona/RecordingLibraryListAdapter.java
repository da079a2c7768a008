/*
 * Backs a list of every stored recording, showing each row as its title followed by its length in
 * minutes and seconds. The adapter keeps its own copy of the rows from the DAO's queryForAll. The
 * copy is filled in the constructor and refilled on each notifyDataSetChanged call, so that single
 * call is how callers refresh the list.
 */
package com.landavan.zampona;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.landavan.zampona.model.IRecording;
import com.landavan.zampona.persistence.Recording;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for recordings library
 */
public class RecordingLibraryListAdapter extends BaseAdapter {

    private final LayoutInflater inflator;
    private final RuntimeExceptionDao<Recording, Integer> recordingsDao;
    private final List<Recording> recordings = new ArrayList<Recording>();

    public RecordingLibraryListAdapter(Context context, RuntimeExceptionDao<Recording, Integer> recordingsDao) {
        inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recordingsDao = recordingsDao;
        refresh();
    }

    private void refresh() {
        recordings.clear();
        recordings.addAll(recordingsDao.queryForAll());
    }

    @Override
    public int getCount() {
        return recordings.size();
    }

    @Override
    public Object getItem(int i) {
        return recordings.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the position, not a database key, so ids shift after a refresh that
        // removes rows.
        return i;
    }

    /**
     * The length is divided by 1000, truncated to whole seconds and split into minutes and
     * seconds: 125400 gives 125, shown as (02:05). Minutes are not wrapped into hours, so 6000
     * seconds shows as 100:00. A whitespace-only title displays as <unknown>.
     */
    private String formatTitle(IRecording recording) {
        String title = recording.getTitle();
        if (title.trim().length() == 0) {
            title = "<unknown>";
        }
        int length = (int) (recording.getLength() / 1000);
        return String.format("%s (%02d:%02d)", title, length / 60, length % 60);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        TextView textView;
        if (convertView != null) {
            // A recycled row is reused as-is, which relies on the root of the recording_item
            // layout being a TextView.
            textView = (TextView) convertView;
        } else {
            textView = (TextView) inflator.inflate(R.layout.recording_item, null);
        }
        textView.setText(formatTitle(recordings.get(i)));
        return textView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The rows are re-queried before the superclass notifies, so the list view sees the fresh
        // data on its next layout.
        refresh();
        super.notifyDataSetChanged();
    }

}
