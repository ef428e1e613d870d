package de.brarovo.karteikasten.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.EnvironmentCompat;
import androidx.documentfile.provider.DocumentFile;

import de.brarovo.karteikasten.R;
import de.brarovo.karteikasten.binding.StartBinding;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main activity - shows the open-file and open-folder buttons and the list of .kat files.
 */
public class Start extends AppCompatActivity {
	private int runningTasks = 0;
	private StartBinding binding;
	
	/**
	 * When the file choose button is being clicked
	 */
	private void onOpenDocumentClick(View e) {
		// Start file picker
		Intent intentallow = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		// Add flags
		intentallow.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
		// Accept any file type
		intentallow.setType("*/*");
		// Start activity and wait for result
		startActivityForResult(intentallow, 1);

	}


	/**
	 * When the directory choose button is being clicked
	 */
	private void onOpenTreeClick(View e) {
		Intent intentallow = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

		intentallow.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The same "tree_uri" preference is written in onActivityResult and read by
		// reloadRecentFiles.
		String oldTreeUriString = sp.getString("tree_uri", null);

		// Start at the previously chosen folder
		if(oldTreeUriString != null)
			intentallow.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(oldTreeUriString));

		startActivityForResult(intentallow, 2);

	}

	/**
	 * When an item in the files list is clicked, open it!
	 */
	private void onFileItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Get file at position
		Object item = parent.getAdapter().getItem(position);
		if (!(item instanceof Map))
			return;
		Object fileObj = ((Map<?, ?>) item).get("file");

		// Start activity
		Intent intent;
		// Plain files are passed as a path extra and documents as the intent data, so the two
		// kinds reach Abfrage in different ways.
		if (fileObj instanceof File) {
			intent = new Intent(this, Abfrage.class);
			intent.putExtra("filename", ((File) fileObj).getAbsolutePath());
		} else if (fileObj instanceof DocumentFile) {
			intent = new Intent(this, Abfrage.class);
			DocumentFile document = (DocumentFile) fileObj;
			intent.setData(document.getUri());
		} else {
			return;
		}
		startActivity(intent);
	}

	/**
	 * Reloads the list of files to show on this page.
	 * Loads all recently used files and document URIs from preferences
	 * and starts a background scan of each storage device for files ending in .kat.
	 */
	private void reloadRecentFiles() {
		// Set up stuff
		List<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
		SimpleAdapter adapter = new SimpleAdapter(this, fileList, android.R.layout.simple_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1});
		binding.files.setAdapter(adapter);

		// Get shared preferences
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Get string of most recently used files (seperated by ascii 0)
		String recentFiles = sp.getString("used_files_string", "");
		// Entries are separated by NUL. An empty preference gives one empty part, which is skipped
		// below, and "a\0\0b" gives an empty middle part, which is skipped too.
		String[] recentFilesParts = recentFiles.split(String.valueOf((char)0));
		
		// Make array list containant all files in recent files string
		ArrayList<File> files = new ArrayList<File>();
		for (String path : recentFilesParts) {
			if (path == null)
				continue;
			if (path.length() == 0)
				continue;
			File file = new File(path);
			// Paths that no longer exist are left out of the list but stay in the preference.
			if (file.exists())
				files.add(file);
		}
		int id = 0;
		// Add them to the GUI
		for (File file : files) {
			id++;
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("id", id);
			item.put("name", file.getName());
			item.put("file", file);
			fileList.add(item);
		}
		// Notify before the background scan starts, so recent files show before any scan results.
		adapter.notifyDataSetChanged();

		// Recently used document URIs (seperated by ascii 0)
		String recentFilesUris = sp.getString("used_file_uris", "");
		String[] recentUriParts = recentFilesUris.split(String.valueOf((char)0));

		ArrayList<DocumentFile> recentDocuments = new ArrayList<DocumentFile>();
		for (String path : recentUriParts) {
			if (path == null)
				continue;
			if (path.length() == 0)
				continue;
			Uri puri = Uri.parse(path);
			DocumentFile file = DocumentFile.fromSingleUri(Start.this, puri);
			if(file == null)
				continue;
			if(file.exists() && file.canRead() && file.canWrite()) {
				recentDocuments.add(file);
			}
		}

		// URIs of the recent documents go to the scan, so the tree scan does not list them a
		// second time.
		List<Uri> recentUris = new ArrayList<Uri>(recentDocuments.size());
		for (DocumentFile file : recentDocuments) {
			id++;
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("id", id);
			item.put("name", file.getName());
			item.put("file", file);
			fileList.add(item);
			recentUris.add(file.getUri());
		}
		adapter.notifyDataSetChanged();

		// Previously chosen document tree, if any
		Uri treeUri = null;
		String treeUriString = sp.getString("tree_uri", null);
		if (treeUriString != null)
			treeUri = Uri.parse(treeUriString);

		// Start initial scan - async!
		AsyncTask<Object, List<HashMap<String, Object>>, Object> task = new FileScanTask(adapter, fileList, files, treeUri, recentUris);
		// Each reload creates a new list and adapter. A scan that is still running keeps adding to
		// the list it was given.
		task.execute(Environment.getExternalStorageDirectory());

	}

	/**
	 * Receives a chosen .kat document (request 1)
	 * or a document tree URI (request 2).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result failed or was canceled
		if (resultCode != Activity.RESULT_OK)
			return;

		// Request codes 1 and 2 match the codes used in onOpenDocumentClick and onOpenTreeClick.
		if (requestCode == 1) {//From choosing a file
			// Get file from intent
			Uri puri = data.getData();
			if (puri == null)
				return;

			ContentResolver resolver = getContentResolver();
			// The provider may not offer a persistable grant. The exception is only logged, so the
			// file still opens for this session.
			try {
				resolver.takePersistableUriPermission(puri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} catch (Exception e) {
				Log.w(Start.class.getSimpleName(), e);
			}
			
			// Open the chosen file
			Intent intent = new Intent(this, Abfrage.class);
			intent.setData(puri);
			startActivity(intent);
			
		} else if (requestCode == 2) {
			//Get result from intent
			Uri puri = data.getData();
			if (puri == null)
				return;

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

			String oldTreeUri = sp.getString("tree_uri", null);

			ContentResolver resolver = getContentResolver();
			// Release previously allowed persistent permissions.
			if(oldTreeUri != null && !oldTreeUri.equals(puri.toString())) {
				try {
					Uri pOldTree = Uri.parse(oldTreeUri);
					resolver.releasePersistableUriPermission(pOldTree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				} catch (Exception e) {
					Log.w(Start.class.getSimpleName(), e);
				}
			}

			resolver.takePersistableUriPermission(puri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			// The URI is stored after its permission is taken, so later scans and the picker's
			// start folder use a tree the app can still access.
			sp.edit().putString("tree_uri", puri.toString()).apply();
			reloadRecentFiles();
		}
	}

	/**
	 * Shows the gui
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Basic stuff
		super.onCreate(savedInstanceState);

		// Inflate layout from xml
		binding = StartBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		
		// Tell the Open*-Buttons what they have to do
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// ACTION_OPEN_DOCUMENT exists from API 19 and ACTION_OPEN_DOCUMENT_TREE from API 21.
			// On older versions the file button gets no listener and the folder button is hidden.
			binding.openFileButton.setOnClickListener( e ->
				onOpenDocumentClick( e )
			);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			binding.openDirButton.setOnClickListener( e ->
				onOpenTreeClick( e )
			);
		} else {
			binding.openDirButton.setVisibility(View.GONE);
		}
		
		// Files list item click listener
		binding.files.setOnItemClickListener(
			( parent, view, position, id ) -> onFileItemClick( parent, view, position, id )
		);
	}

	/**
	 * Called when the menu is to be inflated
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate menu
		getMenuInflater().inflate(R.menu.start, menu);
		return true;
	}

	/* (non-Jsdoc)
	 * @see android.app.Activity#onRequestPermissionsResult(int, java.lang.String[], int[])
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
	    String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Check arguments
		if (grantResults.length == 0)
			return;
		
		// Permission accepted?
		if (requestCode == 0) {
			// Index 0 is READ and index 1 is WRITE, in the order onStart requests them; the list
			// is reloaded only when both were granted.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				// Permission was granted: Load all files
				reloadRecentFiles();
			}
		}
	}

	/**
	 * Reloads the file list
	 */
	@Override
	protected void onResume() {
		super.onResume();

		reloadRecentFiles();
	}

	/**
	 * Requests the storage permissions on old Android versions
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0); // Android asks itself, if permission is granted or not
			}
	}
	
	
	/**
	 * A class for searching files in a background thread
	 */
	class FileScanTask extends AsyncTask<Object, List<HashMap<String, Object>>, Object> {
		private java.util.List<File> files;
		private Uri tree;
		List<HashMap<String, Object>> items;
		long idCounter = 0;
		SimpleAdapter adapter;
		private List<Uri> alreadyUsedUris;

		public FileScanTask(SimpleAdapter adapter, List<HashMap<String, Object>> items, List<File> files, Uri tree, List<Uri> alreadyUsedUris) {
			// Save shared variables with main thread
			this.adapter = adapter;
			this.items = items;
			this.files = files;
			this.tree = tree;
			this.alreadyUsedUris = alreadyUsedUris;
		}

		/**
		 * Scan a folder for .kat files
		 */
		private void scanFolder(File d) {
			// List all files ending with .kat
			File[] insideFiles = d.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(".kat");
				}
			});

			// Add that to the GUI list as well
			List<HashMap<String, Object>> plusItems = new ArrayList<HashMap<String,Object>>();
			if (insideFiles != null)
			for (File file : insideFiles) {
				// Ignore recent files
				if (files.contains(file))
					continue;

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", ++this.idCounter);
				map.put("name", file.getName());
				map.put("file", file);
				plusItems.add(map);
			}
			// Publish progress = add items
			publishProgress(plusItems);
		}

		/**
		 * Scan a document tree for .kat documents that are not in the recent list yet
		 */
		private void scanDocumentFolder(DocumentFile pDocument) {
			// Only the top level of the chosen tree is searched; subfolders are not entered.
			DocumentFile[] insideDocuments = pDocument.listFiles();
			List<HashMap<String, Object>> plusItems = new ArrayList<HashMap<String,Object>>();
			for(DocumentFile insideDoc:insideDocuments) {
				if(insideDoc.getName() == null || insideDoc.getName().endsWith(".kat"))
				if(alreadyUsedUris.contains(insideDoc.getUri()) == false) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", ++this.idCounter);
					map.put("name", insideDoc.getName());
					map.put("file", insideDoc);
					plusItems.add(map);
				}
			}
			publishProgress(plusItems);
		}

		/**
		 * Find storage directories and mount points
		 * @return the mounted storage roots, or null if there are none
		 */
		List<File> findStorageRoots() {
			// Scan and add all found root folders
			java.io.File[] candidatesinit = ContextCompat.getExternalFilesDirs(Start.this, null);
			// None? => No reliable way to get the location...
			if (candidatesinit == null || candidatesinit.length == 0)
				return null;

			// With a single candidate, a null or unmounted entry means there is no usable root, so
			// the scan ends here instead of building an empty list.
			if(candidatesinit.length == 1) {
				if(candidatesinit[0] == null)
					return null;
				if(!"mounted".equals(EnvironmentCompat.getStorageState(candidatesinit[0])))
					return null;
			}

			// The storage root lies four levels above the app specific directory
			List<File> candidates2 = new ArrayList<File>();
			for(java.io.File c:candidatesinit) {
				if(c==null)
					continue;
				if("mounted".equals(EnvironmentCompat.getStorageState(c))) {
					// Only storage roots that report "mounted" are used, and nulls in the array
					// are skipped, so an unmounted or missing card adds nothing.
					candidates2.add(c.getParentFile().getParentFile().getParentFile().getParentFile());
				}
			}
			if(candidates2.isEmpty())
				return null;
			return candidates2;
		}
		/**
		 * Gets a publishProgress call from the background thread and updates the GUI
		 */
		@Override
		@SafeVarargs
		protected final void onProgressUpdate(final List<HashMap<String, Object>>... values) {
			// Add all values to the list in GUI thread
			if (this.items.addAll(values[0])) {
				// Perform notification if something has changed
				this.adapter.notifyDataSetChanged();
			}
			super.onProgressUpdate(values);
		}

		/**
		 * Searches the storage roots and their first directory level for .kat files,
		 * then the chosen document tree.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			// Scan the file system only with proper permission
			if (ContextCompat.checkSelfPermission(Start.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
				// Find roots to start scanning with
				List<File> roots = findStorageRoots();
				if (roots == null)
					return null;
				// Scan each root
				for (File root : roots) {
					// Add first files in SD card root dir
					this.scanFolder(root);
					
					// Add first directory level
					File[] sda = root.listFiles();
					if (sda == null)
						continue;
					// Only one directory level is searched. root/a.kat and root/dir/a.kat are
					// found, but root/dir/sub/a.kat is not.
					for (File f : sda) {
						if (f.isDirectory()) {
							// Inspect this folder for .kat files
							this.scanFolder(f);
						}
					}
				}
			}
			// Scan the chosen document tree
			if(this.tree != null) {
				DocumentFile treeDocument = DocumentFile.fromTreeUri(Start.this, tree);
				if(treeDocument != null) {
					this.scanDocumentFolder(treeDocument);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Decrement running threads counter
			Start.this.runningTasks--;
			// Scans can overlap, because every onResume and every new tree starts one. The bar is
			// hidden only when the last running scan has finished.
			if (Start.this.runningTasks <= 0) {
				// If there is no running task left, hide progress bar
				Start.this.binding.progressBar.setVisibility(View.GONE);
			}
			// Notify GUI to update
			this.adapter.notifyDataSetChanged();
			// If nothing is in the file list, inform the user that putting files in SD card root will make them appear in this list
			if (this.items.size() == 0 && ContextCompat.checkSelfPermission(Start.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED)
				Toast.makeText(Start.this, "Put your .kat files directly on your SD card to open them", Toast.LENGTH_LONG).show();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Increment running tasks
			Start.this.runningTasks++;
			// Make progress bar visible
			Start.this.binding.progressBar.setVisibility(View.VISIBLE);
		}
	}
}
