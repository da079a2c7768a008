/*
 * Lists the stored recordings and opens RecordingActivity for the one tapped, passing it as a
 * Parcelable extra. The adapter reloads its rows from the database on every resume, so renames and
 * deletes made on the detail screen show up on return. It reloads them once more when the
 * background resource load finishes.
 */
package com.landavan.zampona;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.landavan.zampona.persistence.DatabaseHelper;
import com.landavan.zampona.persistence.Recording;
import com.landavan.zampona.util.Analytics;
import com.landavan.zampona.util.UIUtil;

public class RecordingListActivity extends OrmLiteBaseActivity<DatabaseHelper> {

    public static final String TAG = RecordingListActivity.class.getName();

    RecordingLibraryListAdapter adapter;
    private ListView listView;
    private Analytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtil.enableActionBarBackButton(this);

        analytics = new Analytics(this);

        setContentView(R.layout.recordings);
        adapter = new RecordingLibraryListAdapter(this, getHelper().getRecordingDao());
        listView = (ListView) findViewById(R.id.recordingList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is taken from the adapter by position, so it is the same recording the
                // tapped row displays.
                Recording recording = (Recording) adapterView.getAdapter().getItem(i);
                Intent intent = new Intent(getBaseContext(), RecordingActivity.class);
                intent.putExtra(RecordingActivity.INTENT_KEY_RECORDING, recording);
                startActivity(intent);
            }
        });

        // The subclass below refreshes the list once loading completes.
        new LoadResourcesAndUpdateTask().executeIfNeeded();

        analytics.trackPageView("Recordings");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                return UIUtil.backToHomeActivity(this);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on first start, so at creation the adapter queries the database twice:
        // once in its constructor and once here.
        adapter.notifyDataSetChanged();
    }

    /**
     * Reuses LoadResourcesTask and adds a list refresh after its own post-execute step.
     */
    private class LoadResourcesAndUpdateTask extends LoadResourcesTask {

        public LoadResourcesAndUpdateTask() {
            super(RecordingListActivity.this);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            adapter.notifyDataSetChanged();
        }
    }
}
