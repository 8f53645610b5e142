/*
 * Takes the user through runtime permission requests one group at a time, showing an HTML
 * explanation page for each group before asking. onCreate collects the groups still missing:
 * location and camera, plus storage below API 30. If none are missing it finishes with
 * RESULT_CANCELED; otherwise it loads the page for the first group. The Next button requests that
 * group's permissions, and onRequestPermissionsResult advances currentPage until every group is
 * done, then finishes with RESULT_OK. permissionsNotSet lets other code check the same permission
 * lists without opening this screen.
 */
package com.calrevo.freedomcareplus.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import androidx.collection.ArraySet;
import androidx.core.app.ActivityCompat;

import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Set;

public class PermissionActivity extends Activity {

	private static final int ASK_FOR_PERMS = 10;

	public static final String FILE_PREFIX = "file:///android_asset/html/";

	/**
	 * Indexed by group number, so PERM_GPS, PERM_CAMERA and PERM_STORAGE must match these
	 * positions.
	 */
	private int fileNameIdArray[] = {
			R.string.permission_file_gps,
			R.string.permission_file_camera,
			R.string.permission_file_file
	};

	private static final int PERM_GPS = 0;
	private static final int PERM_CAMERA = 1;
	private static final int PERM_STORAGE = 2;

	private String TAG;
	private Button btnNext;
	private WebView wvPermissionText;
	private int currentPage;
	/**
	 * The distinct missing group numbers in the set's iteration order; currentPage indexes into
	 * this array.
	 */
	private Object[] permGroups;
	/**
	 * The group of the page on screen; the Next handler switches on it.
	 */
	private Integer group;

	private static final String[] PERMISSION_LIST = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	 * On API 30 and above only these two permissions are checked, so storage never appears there.
	 */
	private static final String[] NEW_PERMISSION_LIST = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.CAMERA
	};

	// provide permission group # for the permission  at specific index of PERMISSION_LIST so we can map permissions to groups
	// group # is also the index of fileNameIdArray[] so we can find corresponding permission html file Id
	private static final Integer[] PERMISSION_GROUPS = {PERM_GPS, PERM_CAMERA, PERM_STORAGE, PERM_STORAGE};
	private static final Integer[] NEW_PERMISSION_GROUPS = {PERM_GPS, PERM_CAMERA};

	private String screenName;
	private FirebaseAnalytics mFirebaseAnalytics;
	private Activity mActivity;

	/**
	 * mFirebaseAnalytics is created only on the path that shows the UI. When onCreate finishes
	 * early, Android skips onResume.
	 */
	protected void onResume() {
		super.onResume();

		mFirebaseAnalytics.setCurrentScreen(this, screenName, TAG);

	}


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;

		Resources res = getResources();
		screenName = res.getString(R.string.permission_name);
		TAG = res.getString(R.string.permission_class);

		// Check if Permissions are already set
		Set<Integer> neededPermissionSet = checkForPermissions();
		if (neededPermissionSet.isEmpty()) {
			// No permissions are needed, we are done
			setResult(RESULT_CANCELED);
			finish();
		} else {
			// do the UI thing here
			permGroups = neededPermissionSet.toArray();

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_permissions);

			// Obtain the FirebaseAnalytics instance.
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

			wvPermissionText = (WebView) findViewById(R.id.wvPermissionText);
			wvPermissionText.getSettings().setBuiltInZoomControls(true);
			wvPermissionText.getSettings().setDisplayZoomControls(false);

			btnNext = (Button) findViewById(R.id.btnNext);
			btnNext.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					String[] arg = null;
					// showNextPage sets group before the button can be tapped. Below API 30 the
					// storage group requests both storage permissions in one call.
					switch (group) {
						case PERM_GPS:
							arg = new String[1];
							arg[0] = Manifest.permission.ACCESS_FINE_LOCATION;
							break;
						case PERM_CAMERA:
							arg = new String[1];
							arg[0] = Manifest.permission.CAMERA;
							break;
						case PERM_STORAGE:
							if (Build.VERSION.SDK_INT < 30) {
								// storage permissions are only requested below API 30
								arg = new String[2];
								arg[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
								arg[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
							}
							break;
						default:
							Log.e(TAG, "unknown permission group " + group);
							break;
					}
					if (arg != null) {
						ActivityCompat.requestPermissions(mActivity, arg, ASK_FOR_PERMS);
					}
				}
			});

			// Only onRequestPermissionsResult moves currentPage forward from here.
			currentPage = 0;

			// Load first instruction
			showNextPage();

		}
	}

	private void showNextPage() {

		// Pages follow the set's iteration order, one page per missing group.
		group = (Integer) permGroups[currentPage];
		// For example, group 1 loads FILE_PREFIX followed by the camera file name string.
		String fileName = FILE_PREFIX + getResources().getString(fileNameIdArray[group]);
		wvPermissionText.loadUrl(fileName);

	}

	private Set<Integer> checkForPermissions() {
		// A set, so duplicates collapse: below API 30 both storage permissions map to group 2, and
		// missing both gives one storage page, not two.
		Set<Integer> neededPerms = new ArraySet<>();
		int permIdx;
		if (Build.VERSION.SDK_INT >= 30) {
			// on API 30 or greater only location and camera permissions are checked
			for (permIdx = 0; permIdx < NEW_PERMISSION_LIST.length; permIdx++) {
				if (ActivityCompat.checkSelfPermission(mActivity, NEW_PERMISSION_LIST[permIdx]) != PackageManager.PERMISSION_GRANTED) {
					neededPerms.add(NEW_PERMISSION_GROUPS[permIdx]);
				}
			}
		}
		else {
			for (permIdx = 0; permIdx < PERMISSION_LIST.length; permIdx++) {
				if (ActivityCompat.checkSelfPermission(mActivity, PERMISSION_LIST[permIdx]) != PackageManager.PERMISSION_GRANTED) {
					neededPerms.add(PERMISSION_GROUPS[permIdx]);
				}
			}

		}
		return neededPerms;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// a permission denied with "never ask again" stops further permission requests
		for (int i = 0; i < permissions.length; i++) {
			if ((grantResults[i] == PackageManager.PERMISSION_DENIED) && (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[i]))) {
				MyApplication.doNotAskPermissions();
				break;
			}
		}

		// The page advances whatever was granted or denied, so a denial still moves on to the next
		// group.
		currentPage++;
		if (currentPage >= permGroups.length) {
			setResult(RESULT_OK);
			finish();
		}
		else {

			showNextPage();

		}
    }


	/**
	 * Uses the same API-level split as checkForPermissions. Returns true at the first permission
	 * not granted, and false only when all listed permissions are granted.
	 */
	public static boolean permissionsNotSet(Context context) {
		if (Build.VERSION.SDK_INT >= 30) {
			for (String item : NEW_PERMISSION_LIST) {
				if (ActivityCompat.checkSelfPermission(context, item) != PackageManager.PERMISSION_GRANTED) {
					return true;
				}
			}
		}
		else {
			for (String item : PERMISSION_LIST) {
				if (ActivityCompat.checkSelfPermission(context, item) != PackageManager.PERMISSION_GRANTED) {
					return true;
				}
			}

		}
		return false;
	}

}
