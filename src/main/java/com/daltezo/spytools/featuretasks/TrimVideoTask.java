package com.daltezo.spytools.featuretasks;

import android.os.AsyncTask;

import com.coremedia.iso.boxes.Container;
import com.daltezo.spytools.R;
import com.daltezo.spytools.activities.TrimVideoActivity;
import com.daltezo.spytools.database.dbadapter.MediaTableAdapter;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Cuts the MP4 at path to the span from startSeconds to endSeconds, replaces the file with the
 * cut, stores its new duration for the row id and reloads the trim screen, with a progress
 * dialog while it works. A video can only be cut at a key frame, so the start moves back to the
 * key frame at or before it.
 */
public class TrimVideoTask extends AsyncTask<Void, Void, Boolean> {
	private final TrimVideoActivity mActivity;
	private final String mPath;
	private final long mId;
	private double mStart, mEnd;

	public TrimVideoTask(TrimVideoActivity activity, String path, double startSeconds, double endSeconds, long id) {
		mActivity = activity;
		mPath = path;
		mStart = startSeconds;
		mEnd = endSeconds;
		mId = id;
	}

	@Override
	protected void onPreExecute() {
		mActivity.showProgressDialog(R.string.trim_video, R.string.please_wait, null, false);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File file = new File(mPath);
		File tmp = new File(file.getParent(), "tmp");
		try {
			Movie movie = MovieCreator.build(mPath);
			List<Track> tracks = new ArrayList<Track>(movie.getTracks());
			for (Track track : tracks) {
				long[] sync = track.getSyncSamples();
				if (sync != null && sync.length > 0) {
					double[] times = startTimes(track);
					int first = sampleAt(times, mStart);
					long key = sync[0]; // sync sample numbers count from 1
					for (long s : sync) {
						key = s - 1 <= first ? s : key;
					}
					mStart = times[(int) key - 1];
				}
			}
			movie.setTracks(new ArrayList<Track>());
			long duration = 0;
			for (Track track : tracks) {
				double[] times = startTimes(track);
				int from = sampleAt(times, mStart), to = sampleAt(times, mEnd);
				movie.addTrack(new CroppedTrack(track, from, to));
				duration = Math.max(duration, Math.round((times[to] - times[from]) * 1000));
			}
			Container out = new DefaultMp4Builder().build(movie);
			try (FileOutputStream stream = new FileOutputStream(tmp)) {
				out.writeContainer(stream.getChannel());
			}
			for (Track track : tracks) {
				track.close();
			}
			if (!tmp.renameTo(file)) {
				return false;
			}
			MediaTableAdapter.getInstance(mActivity).updateDuration((int) duration, mId);
			return true;
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			tmp.delete();
			return false;
		}
	}

	/** The start time of each sample in seconds, and last the end of the track. */
	private static double[] startTimes(Track track) {
		long[] durations = track.getSampleDurations();
		double[] times = new double[durations.length + 1];
		for (int i = 0; i < durations.length; i++) {
			times[i + 1] = times[i] + (double) durations[i] / track.getTrackMetaData().getTimescale();
		}
		return times;
	}

	/** The first sample that starts at or after time (the count of samples when none does). */
	private static int sampleAt(double[] times, double time) {
		int i = 0;
		while (i < times.length - 1 && times[i] < time) {
			i++;
		}
		return i;
	}

	@Override
	protected void onPostExecute(Boolean done) {
		mActivity.dismissProgressDialog();
		if (done) {
			mActivity.showToast(R.string.toast_cut_done);
			// the screen loads the new file, and its bars take the new length
			mActivity.preLoadData();
		}
	}
}
