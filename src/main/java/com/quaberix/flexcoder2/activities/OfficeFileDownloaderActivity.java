/*
 * Downloads the file at the URL in the "url" extra to external storage, then hands the saved path
 * to DynamicActivity.instance.openOfficeFileViewer and closes. If storage permissions are missing,
 * the activity registers itself as PermissionManager's listener, requests them with code 1006 and
 * starts the download from onPermissionResult. The DownloadFile task streams the body on a worker
 * thread and reports percentage progress to the bar. The volatile downloadState, shared by the UI
 * thread and the worker, decides at the end whether the file opens, an error dialog appears, or
 * nothing happens after a back-press cancel.
 */
package com.quaberix.flexcoder2.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaberix.flexcoder2.managers.PermissionManager;
import com.quaberix.flexcoder2.utilities.SecurityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class OfficeFileDownloaderActivity extends Activity implements PermissionManager.PermissionRequestResultListener {

	private ProgressBar progressBar;
	private TextView textViewLoading;
	String fileName;
	int myProgress;
	/**
	 * Static, so the count of download attempts is shared by every instance of this activity.
	 */
	static int filecount = 0;
	/**
	 * Full path of the saved file. It stays null until the worker builds it.
	 */
	private String mFileName = null;
	DownloadFile downloaderTask;

	boolean mStartPlaying = true;

	private final String alertTitle = "HATA: Dosya indirilemedi..";
	private final String btnPositiveText = "TAMAM";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs ahead of
		// setContentView.
		makeFullScreen();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.office_file_viewer);

		progressBar = findViewById(R.id.downloadingProgressBar);
		textViewLoading = findViewById(R.id.textViewLoading);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		url = bundle.getString("url");	

		if (PermissionManager.isPermissionsGranted(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})) {
			downloadFile(url);
		}
		else {
			// The listener is stored before the request so the later result can reach this
			// activity.
			PermissionManager.mPermissionResultListener = this;
			PermissionManager.requestPermissions(this, 1006, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
		}
	}

	@Override
	public void onPermissionResult(boolean isGranted, int requestCode, String[] permissions) {
		// Cleared first so the static field no longer refers to this activity once the answer has
		// arrived.
		PermissionManager.mPermissionResultListener = null;
		
		// A denial, or a result for any other request code, closes the activity without
		// downloading.
		if (isGranted && requestCode == 1006) {
			Log.e("ImageCaptureActivity", "File Download permissions granted");
			downloadFile(url);
		}
		else {
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void makeFullScreen(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void downloadFile(String mfile){
		downloaderTask = new DownloadFile(progressBar);
		downloaderTask.execute(mfile);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	@Override
	public void onBackPressed(){
		// Cancelling first sets the CANCEL state and stops the transfer before the activity is
		// left.
		cancelDownload();
		super.onBackPressed();
	}

	/**
	 * Volatile because cancelDownload writes it on the UI thread while the worker reads it and may
	 * set ERROR.
	 */
	private volatile DOWNLOAD_STATE downloadState = DOWNLOAD_STATE.DOWNLOAD_SUCCESS;
	String url;

	private class DownloadFile extends AsyncTask<String, Integer, Void> {
		/**
		 * Public so cancelDownload can disconnect it and end a running transfer.
		 */
		public HttpURLConnection connection;
		int myProgess = 0;
		ProgressBar progressBar;
		private boolean isError = false;

		public DownloadFile(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		protected void onPreExecute(){
			// Runs on the UI thread before the worker starts, so a later cancelDownload's CANCEL is
			// never overwritten.
			downloadState = DOWNLOAD_STATE.DOWNLOAD_SUCCESS;
		}

		@Override
		protected Void doInBackground(String... url) {
			File outputFile = null;
			try {

				isError = false;
				String urlString = url[0];

				URL sUrl = null;

				// When neither attempt yields a URL, the MalformedURLException below, an
				// IOException, sends control to the error path.
				try {
					sUrl = new URL(urlString);
				}catch(Exception x) {
					try
					{
						URL url2 = new URL(urlString);

						URI uri = new URI(url2.getProtocol(), url2.getUserInfo(), url2.getHost(), url2.getPort(), url2.getPath(), url2.getQuery(), url2.getRef());
						sUrl = uri.toURL();
					}catch(Exception c)
					{
						c.printStackTrace();
					}
					x.printStackTrace();
				}
				if (sUrl == null) throw new MalformedURLException(urlString);

				connection = (HttpURLConnection)sUrl.openConnection();
				connection.setRequestMethod("GET");
				connection.connect();
				int fileLength = connection.getContentLength();

				// The file is named after the last path segment of the URL, in a folder named after the
				// MD5 of the whole URL. For example, .../docs/report.pdf is saved as
				// quaberix/<MD5 of the URL>/report.pdf.
				String SDCardRoot = Environment.getExternalStorageDirectory() + "/quaberix/" + SecurityUtils.textToMD5(urlString, 32) + "/";

				File dir = new File (SDCardRoot);
				dir.mkdirs();
				fileName = "Track";
				filecount++;
				String path_ = sUrl.getPath();
				fileName = path_.substring(path_.lastIndexOf("/") + 1);
				mFileName =  SDCardRoot + fileName;

				outputFile = new File(dir, fileName);

				// An already downloaded file is opened directly
				if (outputFile.length() > 0) {
					// This overload is called directly on the worker thread and posts the viewer
					// call to the UI thread itself.
					onPostExecute();
					return null;
				}

				FileOutputStream fos = new FileOutputStream(outputFile);

				InputStream is = connection.getInputStream();

				byte[] buffer = new byte[1024];
				int len1 = 0;
				long total = 0;
				while ((len1 = is.read(buffer)) != -1) {
					total += len1;
					// The product is taken in long before dividing, so 51,200 of 102,400 bytes
					// gives 50 and large files do not overflow int.
					myProgress = (int)((total*100)/fileLength);
					publishProgress(myProgress);
					fos.write(buffer, 0, len1);					
				}

				fos.close();
				is.close();

				onPostExecute();
			} catch (IOException e) {

				isError = true;

				// A cancel leaves the state at CANCEL, so a failure caused by the disconnect shows
				// no error dialog.
				if (downloadState == DOWNLOAD_STATE.DOWNLOAD_SUCCESS)
					downloadState = DOWNLOAD_STATE.DOWNLOAD_ERROR;

				e.printStackTrace();
				// A partly written file is removed, so that the length check does not later open it as
				// a finished download.
				if (outputFile != null)
					outputFile.delete();
				onPostExecute();
			}
			return null;
		}

		/**
		 * This is not AsyncTask's onPostExecute(Void), which takes a parameter, so doInBackground
		 * calls it explicitly. It switches to the UI thread through
		 * DynamicActivity.instance.runOnUiThread and does nothing in the CANCEL state.
		 */
		protected void onPostExecute() {
			if (downloadState == DOWNLOAD_STATE.DOWNLOAD_SUCCESS) {
				DynamicActivity.instance.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try{
							DynamicActivity.instance.openOfficeFileViewer(mFileName);
							finish();
						}catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});

			} else if (downloadState == DOWNLOAD_STATE.DOWNLOAD_ERROR) {
				DynamicActivity.instance.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						showAlertDialog();
					}
				});

			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressBar.setProgress(values[0]);
		}

		public boolean isError() {
			return isError;
		}

		public void setError(boolean isError) {
			this.isError = isError;
		}
	}

	/**
	 * Sets CANCEL before disconnecting, so the worker's resulting error is not reported. It then
	 * stops the task, deletes the partial file and closes the activity.
	 */
	private void cancelDownload(){
		try{
			if(downloaderTask != null){
				downloadState = DOWNLOAD_STATE.DOWNLOAD_CANCEL;
				// The connection is null while the task waits to start; cancel(true) then keeps it
				// from running.
				if (downloaderTask.connection != null)
					downloaderTask.connection.disconnect();
				downloaderTask.cancel(true);
				// Any exception here, such as from a path that is still null, is printed, and the
				// finish() after the catch still runs.
				File file = new File(mFileName);
				file.delete();
				finish();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		finish();
		return;
	}

	private void showAlertDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(alertTitle);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, btnPositiveText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				finish();
				return;
			}
		});

		dialog.show();
	}

	/**
	 * SUCCESS also serves as the running state: onPreExecute sets it, and only the worker's error
	 * or a cancel changes it.
	 */
	public enum DOWNLOAD_STATE {
		DOWNLOAD_SUCCESS,
		DOWNLOAD_ERROR,
		DOWNLOAD_CANCEL
	}
}
