/*
 * Lists every stored alarm as one text row, ordered by hour then minute, and keeps a parallel list
 * of row ids. Row taps and the add button both open the alarm editor through the pager adapter's
 * long parameter, with -1 for a new alarm.
 */
package com.fenradex.android.appalarm.pro;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daltezo.spytools.R;
import com.daltezo.spytools.activities.LockScreenActivity;
import com.daltezo.spytools.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored alarms; a tap edits one, "add" makes a new one. Each load also reschedules, so an
 * alarm turned off or changed leaves AlarmManager.
 */
public class AlarmList extends BaseFragment implements AdapterView.OnItemClickListener {
	private ListView mLvAlarms;
	private final List<Long> mIds = new ArrayList<Long>();

	@Override
	protected void initComponents() {
		mLvAlarms = (ListView) getView().findViewById(R.id.lv_alarms);
	}

	@Override
	protected void addListener() {
		mLvAlarms.setOnItemClickListener(this);
		getView().findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAlarmEdit(-1);
			}
		});
	}

	@Override
	public int setLayout() {
		return R.layout.alarm_main;
	}

	@Override
	public void preLoadData() {
		List<String> rows = new ArrayList<String>();
		// mIds must stay index-aligned with the adapter rows, because onItemClick looks ids up by
		// list position.
		mIds.clear();
		Cursor c = LockScreenActivity.mDbAdapter.fetchAllAlarms();
		while (c.moveToNext()) {
			AlarmItem ai = new AlarmItem(AlarmItem.ALARM_DEFAULTS_LIST, c);
			mIds.add((long) ai.getInt("_id"));
			// A row is the time, the label, then the repeat days, or the off text when disabled.
			// For example: "7:00 AM  Wake  Mon, Tue".
			rows.add(ai.getAlarmText(getActivity()) + "  " + ai.getString("alarm_label") + "  "
					+ (ai.getBool("alarm_enabled") ? ai.getRepeatText(getActivity()) : getString(R.string.al_off)));
		}
		c.close();
		mLvAlarms.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
		// The service picks the earliest enabled alarm afresh on every load. It acts only on the
		// set_silent_alarm action.
		getActivity().startService(new Intent(getActivity(), AalService.class).setAction("set_silent_alarm"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openAlarmEdit(mIds.get(position));
	}

	private void openAlarmEdit(long id) {
		LockScreenActivity activity = (LockScreenActivity) getActivity();
		activity.getPagerAdapter().setLongParam(id);
		activity.changeFrameContent(ALARMEDIT);
	}
}
