/*
 * Shows four pages (songs, favorites, records, more) in a ViewPager driven by a bottom bar, but
 * builds them only when a stored data version is positive and the data folder exists under the
 * app's internal files directory. The startTab field holds the current page index: it is set from
 * the "TYPE" extra, updated on each page change, and read by the search menu to decide whether
 * typing filters the song list. Tab taps move the pager, and page changes reload the matching
 * fragment and hide search away from the songs page. Going back and opening the karaoke screen
 * both run through actionRunner's callback before finishing or starting an activity.
 */
package com.lorvavia.musickaraoke.activity;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lorvavia.musickaraoke.R;
import com.lorvavia.musickaraoke.adapter.SongPagerAdapter;
import com.lorvavia.musickaraoke.fragment.FileListFragment;
import com.lorvavia.musickaraoke.fragment.MoreSongsFragment;
import com.lorvavia.musickaraoke.fragment.RecordingListFragment;
import com.lorvavia.musickaraoke.fragment.SongListFragment;
import com.lorvavia.musickaraoke.model.FragmentTab;
import com.lorvavia.musickaraoke.utils.Constants;
import com.lorvavia.musickaraoke.utils.Preferences;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import gudamuic.bananaone.flow.ActionRunner;
import gudamuic.bananaone.screen.BaseActivity;
import gudamuic.bananaone.util.PermissionHelper;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{
    private ViewPager viewPager;
    public SongPagerAdapter pagerAdapter;
    private SongListFragment songsFragment;
    private RecordingListFragment favoriteFragment;
    private FileListFragment recordsFragment;
    private MoreSongsFragment moreFragment;
    private SearchView searchView;
    private MenuItem searchItem;
    private BottomBar bottomBar;
    private int startTab=0;
    private File dataFile;
    private Preferences prefs;
    private static String[] requiredPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sing);

        // Raises the stored database version to at least 1; a value of 0 or below becomes 1, and
        // higher values are kept.
        if(Preferences.getInstance(this).getDbVersion()<1){
            Preferences.getInstance(this).setDbVersion(1);
        }

        Bundle extras = getIntent().getExtras();
    	if(extras!=null){
    		// getInt returns 0 when "TYPE" is absent, so the songs page is the default.
    		startTab = extras.getInt("TYPE");
    	}
    	
        setupToolbar();

        // Must run before the check below, because that check reads dataFile.
        initDataFile();
        
        prefs = Preferences.getInstance(this);

        // When this fails, no tabs are built and every fragment field stays null, which is why the
        // search listener and onPageSelected test the fragments for null.
        if(prefs.getVersion()>0 && dataFile.exists()){ //data files already downloaded
        	setupTabs();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        getMenuInflater().inflate(R.menu.menu_home, menu);

        // searchItem and searchView can stay null if the menu lacks the item, hence the guards
        // below.
        searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchItem != null) {
        	searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
        	searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        	searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

				@Override
				public boolean onQueryTextChange(String newText)
				{
					// Filtering applies only while the songs page, index 0, is current.
					if(startTab==0 && songsFragment!=null)
					{
						songsFragment.filterSongs(newText);
					}
					// Returning false lets the SearchView carry out its default handling of the
					// change.
					return false;
				}

				@Override
				public boolean onQueryTextSubmit(String query)
				{
					return false;
				}
        	});
        }
        // The menu can be created after onCreate has read a non-zero start tab, so search is
        // hidden here for pages other than songs.
        if(startTab!=0)
        {
        	if (searchView != null &&searchItem!=null) 
        	{
        		searchItem.setVisible(false);
        		searchView.onActionViewCollapsed();
        		searchView.clearFocus();
			}
        }
        
        return true;
    }

    private void initDataFile()
    {
    	String filePath = getFilesDir().getAbsolutePath();
        // Guarantees exactly one separator, e.g. ".../files" becomes ".../files/" before the
        // folder name is appended.
        if(!filePath.endsWith("/"))
        {
           filePath = filePath+"/";
        }
        filePath = filePath+Constants.dataFolderName;
        
    	dataFile = new File(filePath);
    }
    
	public void checkStoragePermission()
	{
		// Asks only when at least one of the two storage permissions is missing.
		if (!PermissionHelper.hasPermissions(this, requiredPermissions))
		{
			requestStoragePermission();
		}
	}

	private void requestStoragePermission()
	{
		ActivityCompat.requestPermissions(this, requiredPermissions, 10101);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		PermissionHelper.hasPermissions(this, requiredPermissions);
	}

    private void setupToolbar()
    {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // The toolbar back button goes through onBackPressed, so it shares the actionRunner flow.
        findViewById(R.id.myButtonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
    
    private void setupTabs() 
    {
    	bottomBar = (BottomBar) findViewById(R.id.bottomBar);

        ArrayList<FragmentTab> fragmentTabs = new ArrayList<>();
        songsFragment = new SongListFragment();
    	favoriteFragment = new RecordingListFragment();
    	recordsFragment = new FileListFragment();
        moreFragment = new MoreSongsFragment();

        // Insertion order fixes the page indexes 0 to 3 that the tab switch and onPageSelected
        // rely on.
        fragmentTabs.add(new FragmentTab("SONGS", songsFragment));
        fragmentTabs.add(new FragmentTab("FAVORITE", favoriteFragment));
        fragmentTabs.add(new FragmentTab("RECORDS", recordsFragment));
        fragmentTabs.add(new FragmentTab("More", moreFragment));
        
        pagerAdapter = new SongPagerAdapter(getSupportFragmentManager(), fragmentTabs);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        // With four pages the limit is 3, so every page stays loaded and the fragment fields stay
        // attached.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        viewPager.setOnPageChangeListener(this);
        
        bottomBar.a(startTab);
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                // Maps bottom-bar tab ids to page indexes, e.g. tab_records goes to page 2;
                // unknown ids are ignored.
                switch (tabId) {
                    case R.id.tab_favourites:
                        viewPager.setCurrentItem(1, true);
                        break;
                    case R.id.tab_home:
                        viewPager.setCurrentItem(0, true);
                    	break;
                    case R.id.tab_records:
                        viewPager.setCurrentItem(2, true);
                    	break;
                    case R.id.tab_more:
                        viewPager.setCurrentItem(3, true);
                        break;
                }
            }
        });


    	viewPager.setCurrentItem(startTab);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onPageSelected(int position) 
	{
		// Storing the position makes the search filter and a recreated menu follow the visible
		// page.
		startTab = position;
		
		// Entering the records page prompts for storage permission before its files are loaded.
		if(position==2)
		{
			checkStoragePermission();
		}

		if(position == 0 && songsFragment!=null) {
			searchItem.setVisible(true);
			// Passing an empty query clears any filter typed earlier.
			songsFragment.filterSongs("");
		} else if(position == 1 && favoriteFragment!=null)
		{
			// Reloaded on every visit, so the list reflects changes made on other pages.
			favoriteFragment.loadSongs();
			if (searchView != null &&searchItem!=null) 
			{
				searchItem.setVisible(false);
				searchView.onActionViewCollapsed();
				searchView.clearFocus();
			}
		} else if(position == 2 && recordsFragment!=null)
		{
			recordsFragment.loadFiles();
			if (searchView != null && searchItem != null) {
				searchItem.setVisible(false);
				searchView.onActionViewCollapsed();
				searchView.clearFocus();
			}
		}
		
		bottomBar.a(position);
	}
	
	@Override
	public void onBackPressed() 
	{
		// The activity finishes only once the callback fires; the isGranted flag is not consulted.
		actionRunner.run(new ActionRunner.Callback() {
			
			@Override
			public void onComplete(boolean isGranted) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	public void openKaraoke(final int id, final boolean record)
	{
		actionRunner.run(new ActionRunner.Callback() {

			@Override
			public void onComplete(boolean isGranted) {
				Intent intent = new Intent(context, KaraokeActivity.class);
				Bundle bundle = new Bundle();
				// KaraokeActivity receives the song id under "ID" and the record flag under
				// "RECORD".
				bundle.putInt("ID",id);
				bundle.putBoolean("RECORD",record);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Required by ViewPager.OnPageChangeListener; only page selection is acted on.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	@Override
	public void onPageScrollStateChanged(int state) {}
}
