/*
 * Resolves an audio location to a playable URI on a background thread, preferring a cached copy
 * named by a hash of the full URL and downloading into the cache when none exists, then hands the
 * URI to the supplied MediaPlayer on the UI thread. isLocal, set in doInBackground and read in
 * onPostExecute, chooses between opening a file descriptor and letting the player stream the
 * remote URI. Each download reports its start, byte count, end or error to NetworkQualityMonitor.
 */
package com.allatra.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.allatra.commons.utils.StrUtils;
import com.allatra.commons.utils.cache.CacheUtils;
import com.allatra.commons.utils.cache.CachedFile;
import com.allatra.commons.utils.network.NetworkQualityMonitor;
import com.allatra.helper.Mvo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class AudioPlayTask extends AsyncTask<String, Void, Uri> {
	private Context mContext;
	private MediaPlayer mMediaPlayer;
    private String mLocation;
	/**
	 * True once the returned URI names a local cache file rather than the remote URL.
	 */
	private boolean isLocal = false;

	public AudioPlayTask(Context context, MediaPlayer player, String location) {
		mContext = context;
		mMediaPlayer = player;
        mLocation = location;
		isLocal = false;
	}

	@Override
	protected Uri doInBackground(String... params) {
		// Only the first parameter is used; it is appended to the base location before conversion.
		String url = Mvo.toMVO(mLocation+params[0]);
		Log.v("Allatra", "Audio URL: " + url);

		String fileHash = StrUtils.getHash(url);
		// The cache file name is the hash, so repeated requests for one URL look up one entry.
		CachedFile cachedFile = CacheUtils.getFileFromCache(mContext, fileHash);
		File tempFile = null;
		if (cachedFile.file.exists()) {
			isLocal = true;
			url = cachedFile.file.getAbsolutePath();
			Log.d("Allatra", "Audio file exists: " + url + " " + cachedFile.file.length());
		} else {
			// Download the audio file to the cache directory
			InputStream input = null;
			FileOutputStream output = null;
			URLConnection connection = null;
			long operationId = 0;
			long contentLength = 0;
			try {
				operationId = NetworkQualityMonitor.getInstance(mContext).reportNetworkOperationStart("Audio|"+url);

				URL url1 = new URL(url);
				connection = url1.openConnection();
				connection.connect();
				File cacheDir = CacheUtils.getAvailableCacheDir(mContext).file;

				// download the file
				tempFile = File.createTempFile(fileHash, "", cacheDir);
				cachedFile.file = new File(cacheDir, fileHash);

				Log.d("Allatra", "Temp file=" + tempFile.getAbsolutePath());

				output = new FileOutputStream(tempFile);

				input = connection.getInputStream();
				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) > 0) {
					output.write(data, 0, count);
					contentLength += count;
				}

				output.close();

                // Move to cache only if it's done completely
                Log.d("Allatra", "Temp file="+tempFile.getAbsolutePath()+" "+tempFile.length());
                // If the rename fails, url keeps the remote address and isLocal stays false, so
                // playback falls back to streaming.
                if (tempFile.renameTo(cachedFile.file.getAbsoluteFile())) {
                    url = cachedFile.file.getAbsolutePath();
                    isLocal = true;
                    Log.d("Allatra", "Temp file is renamed");
                } else {
                    Log.d("Allatra", "Failed to rename tmp file="+cachedFile.file.getAbsolutePath()+" "+cachedFile.file.length());
                }
                Log.d("Allatra", "Audio file="+cachedFile.file.getAbsolutePath()+" "+cachedFile.file.length());

				NetworkQualityMonitor.getInstance(mContext).reportBytesTransmitted(operationId, contentLength);
				NetworkQualityMonitor.getInstance(mContext).reportNetworkOperationEnd(operationId);

            } catch (MalformedURLException e) {
				NetworkQualityMonitor.getInstance(mContext).reportNetworkError(operationId);
                e.printStackTrace();
            } catch (IOException e) {
				NetworkQualityMonitor.getInstance(mContext).reportNetworkError(operationId);
                Log.e("Allatra", e.toString());
                e.printStackTrace();
			} finally {
				if (output != null) {
					try { output.close(); } catch (IOException ignored) { }
				}
				if (input != null) {
					try { input.close(); } catch (IOException ignored) { }
				}
				// After a successful rename the temp path no longer exists, so this only removes
				// leftovers from a failed or interrupted download.
				if (tempFile != null) {
					tempFile.delete();
				}
			}

		}

		return Uri.parse(url);
	}

	@Override
	protected void onPostExecute(Uri result) {
        Log.v("Allatra", "Set Audio URI: "+result.toString());

        if (mMediaPlayer != null) {
			try {
				mMediaPlayer.reset();

				// Local files are opened and passed by descriptor; the stream is closed once
				// setDataSource returns.
				if (isLocal) {
					File file = new File(result.getPath());
					FileInputStream fis = new FileInputStream(file);
					try {
						mMediaPlayer.setDataSource(fis.getFD());
					} finally {
						fis.close();
					}
				} else {
					mMediaPlayer.setDataSource(mContext, result);
				}
				// prepareAsync returns at once and the player signals readiness through its own
				// listener; any exception in this block is only printed.
				mMediaPlayer.prepareAsync(); // Media Player Prepares the audio file.

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }
}
