/*
 * Runs the startup chain: fetch text from a mirror URL, falling back to a saved copy, then send an
 * encrypted config request carrying that text, the package name, country and stored data version.
 * The server's answer decides whether to open the home screen or download a data pack. A download
 * is passed through MiscUtils.xorFile into a zip named by the stored data path, unzipped into the
 * app directory with progress, and then the first directory name and the new version are recorded
 * before home opens. State for later steps is kept in fields (latestVersionCode, packFileName,
 * zipPassword, downloadFile), and most failures show the retry layout, whose Retry restarts the
 * chain from the first fetch.
 */
package com.lorvavia.musickaraoke.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvavia.musickaraoke.R;
import com.lorvavia.musickaraoke.database.SongDatabase;
import com.lorvavia.musickaraoke.task.DownloadTask;
import com.lorvavia.musickaraoke.task.PostTask;
import com.lorvavia.musickaraoke.task.TextFetchTask;
import com.lorvavia.musickaraoke.utils.AppDirectory;
import com.lorvavia.musickaraoke.utils.Constants;
import com.lorvavia.musickaraoke.utils.JsonRequest;
import com.lorvavia.musickaraoke.utils.MiscUtils;
import com.lorvavia.musickaraoke.utils.Preferences;
import com.lorvavia.musickaraoke.utils.UrlSafeAes;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity
{
	private TextFetchTask dataTask;
	private PostTask configTask;
	private AppDirectory storageDirs;
	private ProgressBar progressBar;
	private TextView loadingText;
	private TextView retryText;
	private TextView exitText;
	private LinearLayout loadingLayout;
	private LinearLayout retryLayout;
	private DownloadTask downloadTask;
	private File downloadFile;
	private int latestVersionCode;
	String packFileName;
	private String zipPassword;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        
        bindViews();
        
        int version = getInstalledVersionCode();
        // On a first run or after an app update the installed versionCode differs from the stored
        // one; resetting the data version to -1 makes any non-negative server version count as
        // newer, which forces a fresh download.
        if(Preferences.getInstance(this).getVersionCode() != version)
        {
        	Preferences.getInstance(this).setVersion(-1);
        	deleteDatabase(SongDatabase.databaseFileName);
        	Preferences.getInstance(this).setVersionCode(version);
        }
        
        storageDirs = AppDirectory.getInstance(this);

		fetchServerData();
    }
	
	private int getInstalledVersionCode()
	{
		// Stays -1 when the package lookup fails.
		int version = -1;
		try
		{
			String packageName = getPackageName();
		    PackageInfo packageInfo = getPackageManager().getPackageInfo(
		    		packageName, 0);
		    version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
		    e.printStackTrace();
		}
		return version;
	}
	
	private void fetchServerData()
	{
        dataTask = new TextFetchTask(this, new TextFetchTask.TextListener() {
			
			@Override
			public void onStart() 
			{
				showLoading();
				progressBar.setProgress(25);
				loadingText.setText(getString(R.string.please_wait));
			}
			
			@Override
			public void onSuccess(String response) 
			{
				// A non-null response is saved for later offline launches, while a null one falls
				// back to the last saved copy.
				if(response!=null)
				{
					Preferences.getInstance(SplashActivity.this).setInfor(response);
				}
				else
				{
					response = Preferences.getInstance(SplashActivity.this).getInfor();
				}
				requestConfig(response);
			}
			
			@Override
			public void onError() 
			{
				String savedString = Preferences.getInstance(SplashActivity.this).getInfor();
				requestConfig(savedString);
			}
		});
        // The thread-pool executor lets this task run alongside others instead of queuing on the
        // default serial executor.
        dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Constants.mirrorUrl);
	}

	
	private void bindViews() 
	{
		loadingText = (TextView) findViewById(R.id.myTextViewLoading);
		progressBar =  (ProgressBar) findViewById(R.id.progressBar);
		retryText =  (TextView) findViewById(R.id.myTextViewRetry);
		retryLayout = (LinearLayout) findViewById(R.id.myLayoutRetry);
		exitText = (TextView) findViewById(R.id.myTextViewExit);
		loadingLayout = (LinearLayout) findViewById(R.id.myLayoutLoading);
		
		exitText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		retryText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Retry restarts the whole chain from the mirror fetch.
				fetchServerData();
			}
		});
	}

	private void requestConfig(String info)
	{
		configTask = new PostTask(this, new PostTask.PostListener()
		{
			@Override
			public void onStart()
			{
				showLoading();
				progressBar.setProgress(50);
				loadingText.setText(getString(R.string.please_wait));
			}

			@Override
			public void onSuccess(String response)
			{
				try
				{
					handleServerData(response);
				} catch (Exception e)
				{
					e.printStackTrace();
					showRetry();
				}
			}

			@Override
			public void onError()
			{
				// Offline fallback: home opens only when a data pack was installed earlier
				// (version above 0) and the database version is above 0; otherwise Retry is shown.
				if(Preferences.getInstance(SplashActivity.this).getVersion()>0 && Preferences.getInstance(SplashActivity.this).getDbVersion()>0){
					openHome();
				}else{
					showRetry();
				}
			}
		});

		// Converts milliseconds to whole seconds, e.g. 12345678 ms becomes 12345.
		long epoch = new Date().getTime() /1000;
		try
		{
			String countryCode = "";
			// Both an empty info string and unparseable JSON fall back to the stored country code.
			if(!info.equals(""))
			{
				try
				{
					JSONObject jsonObject = new JSONObject(info);
					String country = jsonObject.optString("country");
					Preferences.getInstance(this).setCountryCode(country);
					countryCode = country;
				}
				catch (Exception e)
				{
					countryCode = Preferences.getInstance(this).getCountryCode();
				}
			}
			else
			{
				countryCode = Preferences.getInstance(this).getCountryCode();
			}
			
			int version = Preferences.getInstance(this).getVersion();
			// The raw info is Base64-encoded so it can sit inside the JSON as one string;
			// Base64.DEFAULT also inserts line breaks in long output. The whole request is then
			// encrypted.
			String jsonRequest = JsonRequest.build(epoch+"", getPackageName(),Base64.encodeToString(info.getBytes(),Base64.DEFAULT),countryCode,version);
			String req = UrlSafeAes.encrypt(jsonRequest);
			configTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Constants.serverUrl, req);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			showRetry();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			showRetry();
		} catch (Exception e)
		{
			e.printStackTrace();
			showRetry();
		}
	}

	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		retryLayout.setVisibility(View.GONE);
	}
	private void showRetry() {
		loadingLayout.setVisibility(View.GONE);
		retryLayout.setVisibility(View.VISIBLE);
	}

	private void handleServerData(String response) throws Exception
	{
		JSONObject jsonObject = new JSONObject(response);
		// The reply wraps an encrypted payload under "data"; optString gives "" when the key is
		// missing, which this check catches.
		String resp = jsonObject.optString("data");

		if(resp==null || resp.equals("")){
			throw new JSONException("No data in the server's answer");
		}
		
		String answer = UrlSafeAes.decrypt(resp);
		JSONObject mainObject = new JSONObject(answer);
		
		// optInt yields 0 when the key is missing, so with a stored version of 0 or more no
		// download starts and home opens.
		latestVersionCode = mainObject.optInt("version_code");
		Preferences.getInstance(SplashActivity.this).setEmail(mainObject.optString("email_report"));
		String country = mainObject.optString("country");
		Preferences.getInstance(this).setCountryCode(country);
		int myVersion = Preferences.getInstance(SplashActivity.this).getVersion();
		String packUrl = mainObject.optString("link_file");
		zipPassword = mainObject.optString("pw");

		if(packUrl!=null && !packUrl.equals(""))
		{
			// Takes the last path segment, e.g. ".../packs/data.bin" gives "data.bin"; a URL
			// without "/" gives lastIndexOf -1, so the whole string is used.
			packFileName = packUrl.substring(packUrl.lastIndexOf("/")+1);
		}

		// Only a strictly newer server version starts a download; an equal or lower one opens
		// home.
		if(latestVersionCode>myVersion)
		{
			if(packUrl!=null && !packUrl.equals(""))
			{
				// The old database is removed before the new pack is fetched.
				deleteDatabase(SongDatabase.databaseFileName);
				downloadUpdate(packUrl);
			}
			else
			{
				showRetry();
			}
		}
		else
		{
			openHome();
		}
	}
	private void downloadUpdate(String url)
	{
		// Saved in the app directory under the pack's own name; onUnzipDone deletes it after
		// extraction.
		downloadFile = new File(
	            storageDirs.getDirectory().getAbsolutePath()+"/"+packFileName);

		downloadTask = new DownloadTask(SplashActivity.this, downloadFile, new DownloadTask.DownloadListener() {
			
			@Override
			public void onStart() {
				loadingText.setText(getString(R.string.loading)+"0%");
				progressBar.setProgress(0);
				showLoading();
			}
			
			@Override
			public void onProgress(int progress) {
				loadingText.setText(getString(R.string.loading)+progress+"%");
				progressBar.setProgress(progress);
			}
			
			@Override
			public void onError() {
				showRetry();
			}
			
			@Override
			public void onComplete(File file) 
			{
				installUpdate();
			}
		});
		// Uses plain execute, unlike the other tasks here, which go to the thread pool.
		downloadTask.execute(url);
	}

	private void installUpdate()
	{
		new AsyncTask<Void, Integer, Boolean>() 
		{
			String installDir;

			@Override
			protected Boolean doInBackground(Void... params)
			{
				return install(params);
			}

			@Override
			protected void onPostExecute(Boolean isSuccess)
			{
				finishInstall(isSuccess);
			}

			@Override
			protected void onPreExecute ()
			{
				loadingText.setText(getString(R.string.installing)+"99%");
				progressBar.setProgress(99);
				// The directory is resolved on the UI thread before doInBackground reads
				// installDir.
				installDir = storageDirs.getDirectory().getAbsolutePath();

				super.onPreExecute();
			}

			protected Boolean install(Void... params)
			{
				// write the downloaded file out as the data zip, keyed by the server's password
				File encryptedPackFile = new File(installDir+"/"+ packFileName);
				// The zip name comes from the stored data path, and unzipUpdate reopens that same
				// path.
				File resultFile = new File(installDir+"/"+ Preferences.getInstance(SplashActivity.this).getDataPath()+".zip");
				MiscUtils.xorFile(encryptedPackFile, resultFile, zipPassword);

				return true;
			}

			protected void finishInstall(Boolean result)
			{
				// Unzipping starts from onPostExecute, so it begins only after the XOR pass has
				// finished, and it runs whatever result that pass returned.
				unzipUpdate();
				super.onPostExecute(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void unzipUpdate()
	{
		new AsyncTask<Void, Integer, Boolean>() 
		{
			long fileSize;
			long bytesDone;
			File zipFile;
			
		    @Override
			protected Boolean doInBackground(Void... params)
		    {
			    return unzip(params);
		    }

		    @Override
		    protected void onPostExecute(Boolean isSuccess)
			{
				onUnzipDone(isSuccess);
			}

		    @Override
		    protected void onProgressUpdate(Integer... values)
			{
				updateProgress(values);
			}

			@Override
			protected void onPreExecute ()
			{
				super.onPreExecute();

				bytesDone=0;
				zipFile = new File(AppDirectory.getInstance(SplashActivity.this).getDirectory().getAbsolutePath()+"/"+Preferences.getInstance(SplashActivity.this).getDataPath()+".zip");
				// The compressed size is the progress denominator while bytesDone counts extracted
				// bytes, so the percentage can pass 100; e.g. a 40 MB zip expanding to 60 MB
				// reaches 150, which updateProgress clamps to 100.
				fileSize = zipFile.length();
				
				loadingText.setText(getString(R.string.installing)+"0%");
				progressBar.setProgress(0);
			}

		    protected void updateProgress(Integer... values)
		    {
				int progress = values[0];
				if(progress > 100) 
				{
					progress = 100;
				}
		    	loadingText.setText(getString(R.string.installing)+progress+"%");
				progressBar.setProgress(progress);
		    	super.onProgressUpdate(values);
		    }

		    protected Boolean unzip(Void... params)
		    {
		    	boolean success = false;
		    	
		    	try 
		    	{
		    		ZipInputStream zipInputStream = new ZipInputStream(
		    				new BufferedInputStream(
		    						new FileInputStream(zipFile)));
		    		ZipEntry entry;
		    		File target;
		    		byte[] buffer = new byte[8192];
		    		// The canonical form resolves ".." and symbolic links, so the containment test
		    		// compares real paths.
		    		String basePath = storageDirs.getDirectory().getCanonicalPath();

		    		while ((entry = zipInputStream.getNextEntry()) != null) {
		    			target = new File(storageDirs.getDirectory().getAbsolutePath(), entry.getName());
		    			String targetPath = target.getCanonicalPath();
		    			// Rejects entries such as "../x" that resolve outside the app directory,
		    			// which aborts the whole extraction.
		    			if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
		    				throw new IOException("Zip entry outside of target directory: " + entry.getName());
		    			}

		    			// File entries need their parent directory created, and directory entries
		    			// need themselves.
		    			final File dir = entry.isDirectory() ? target : target.getParentFile();

		    			if (!dir.isDirectory() && !dir.mkdirs()) {
		    				throw new FileNotFoundException("Failed to ensure directory: " +
		    						dir.getAbsolutePath());
		    			}
		    			if (entry.isDirectory())
		    				continue;

		    			FileOutputStream outputStream = new FileOutputStream(target);
		    			try {
		    				for (int count; (count = zipInputStream.read(buffer)) != -1;) 
		    				{
		    					outputStream.write(buffer, 0, count);
		    					bytesDone = bytesDone + count;
		    					if (fileSize > 0) 
		    					{
		    						// The product is computed as a long before the cast, so it
		    						// does not overflow; e.g. 30 MB times 100 would exceed the int
		    						// range.
		    						publishProgress((int) (bytesDone * 100 / fileSize));
		    					} else 
		    					{
		    						publishProgress(0);
		    					}
		    				}
		    			}

		    			finally {
		    				outputStream.close();
		    			}
		    		}
		    		// Reached only when every entry was written; ZipException is an IOException,
		    		// so a corrupt archive also leaves success false.
		    		success = true;

		    	} 
		    	catch (FileNotFoundException e) 
		    	{
		    		e.printStackTrace();
		    	} catch (IOException e) 
		    	{
		    		e.printStackTrace();
		    	} 
		    	return success;
		    	
		    }

		    protected void onUnzipDone(Boolean success)
		    {
		    	super.onPostExecute(success);
		    	if(success)
		    	{
					// Runs before the version is saved and home opens, so the new data path is
					// stored first.
					saveInstalledDirName();
					Preferences.getInstance(SplashActivity.this).setVersion(latestVersionCode);
					openHome();
		    	}
		    	else{
		    		showRetry();
		    	}
		    	// The downloaded pack is deleted on both success and failure, so a retry downloads
		    	// it again.
		    	downloadFile.delete();
		    }
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void saveInstalledDirName()
	{
		// get the directory first
		String firstDirName = "";
		// Picks the first subdirectory in list() order, which File.list does not define; the zip
		// file itself is skipped because it is not a directory, and the path stays empty when no
		// directory exists.
		for(int i=0;i<storageDirs.getDirectory().list().length;i++){
			if(new File(storageDirs.getDirectory().getAbsolutePath() + "/"+storageDirs.getDirectory().list()[i]).isDirectory()){
				firstDirName = storageDirs.getDirectory().list()[i];
				break;
			}
		}
		Preferences.getInstance(this).setDataPath(firstDirName);
	}

	private void openHome()
	{
		Intent i = new Intent(SplashActivity.this, HomeActivity.class);
		startActivity(i);
		// Finishing keeps back navigation from returning to the splash screen.
		finish();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Prevent back click
	}
}
