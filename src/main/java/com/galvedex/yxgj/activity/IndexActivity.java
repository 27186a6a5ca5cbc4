/*
 * Runs the app's home screen: a bottom bar of five tabs, each showing its own fragment in the
 * R.id.menu_fragment container. onCreate checks and requests permissions, takes up any fragments
 * its FragmentManager restored, binds the tab views in init and selects the main tab. Each tab
 * click goes through setSlectedTab. That method opens one transaction and lets resetAll restore
 * the unselected icons and colours and hide every existing fragment. It then adds or shows the
 * chosen fragment and commits. Views, fragments and the transaction sit in static fields, so the
 * static resetAll can reach them. A second back press within two seconds finishes the activity.
 */
package com.galvedex.yxgj.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.fragment.BankFragment;
import com.galvedex.yxgj.fragment.CourseFragment;
import com.galvedex.yxgj.fragment.InfoFragment;
import com.galvedex.yxgj.fragment.MainFragment;
import com.galvedex.yxgj.fragment.MineFragment;
import com.galvedex.yxgj.utils.CommonUtils;

public class IndexActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	protected static final String TAG = "IndexActivity";
	/**
	 * Tab indices passed to setSlectedTab; onClick maps each of the five tab layouts to one of
	 * them.
	 */
	private static final int MENU_MAIN = 0;
	private static final int MENU_COURSE = 1;
	private static final int MENU_BANK = 2;
	private static final int MENU_INFO = 3;
	private static final int MENU_MINE = 4;
	private static LinearLayout linTab1;
	private static LinearLayout linTab2;
	private static LinearLayout linTab3;
	private static LinearLayout linTab4;
	private static LinearLayout linTab5;
	/**
	 * Assigned in init and read by the static resetAll without null checks, so init has to run
	 * before any tab is selected.
	 */
	public static ImageView imgTab1;
	public static ImageView imgTab2;
	public static ImageView imgTab3;
	public static ImageView imgTab4;
	public static ImageView imgTab5;
	public static TextView txtIndexMain;
	public static TextView txtIndexCourse;
	public static TextView txtIndexBank;
	public static TextView txtIndexInfo;
	public static TextView txtIndexMine;
	/**
	 * A null field means that tab's fragment is not in the container yet; setSlectedTab creates it
	 * on first selection and only shows it afterwards.
	 */
	public static MainFragment mainFragment;
	public static CourseFragment courseFragment;
	public static BankFragment bankFragment;
	public static InfoFragment infoFragment;
	public static MineFragment mineFragment;
	public static FragmentManager fManager;
	/**
	 * Reassigned by every setSlectedTab call and committed at its end, so it only holds the most
	 * recent tab switch.
	 */
	public static FragmentTransaction transaction;
	/**
	 * Application context kept so the static resetAll can look up colours without an activity
	 * reference.
	 */
	private static Context mContext;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		PackageManager pm = getPackageManager();
		mContext = getApplicationContext();

		// Asks the package manager about this app's own package name; if storage access is missing
		// it is requested with request code 1, the same code the boot request below uses.
		boolean permission = (PackageManager.PERMISSION_GRANTED == pm
				.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",
						"com.galvedex.yxgj"));
		if (!permission) {
			ActivityCompat
					.requestPermissions(
							this,
							new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
							1);
		}
		boolean permission_RECEIVE_BOOT_COMPLETED = (PackageManager.PERMISSION_GRANTED == pm
				.checkPermission(
						"android.permission.RECEIVE_BOOT_COMPLETED",
						"com.galvedex.yxgj"));
		if (!permission_RECEIVE_BOOT_COMPLETED) {
			ActivityCompat
					.requestPermissions(
							this,
							new String[] { "android.permission.RECEIVE_BOOT_COMPLETED" },
							1);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean permission_WRITE_SETTINGS = Settings.System
					.canWrite(this);
			if (!permission_WRITE_SETTINGS) {
				;
			}
		} else {
			if (ContextCompat.checkSelfPermission(this,
					"android.permission.WRITE_SETTINGS") != PackageManager.PERMISSION_GRANTED) {
			}
		}

		// The static fields outlive any single activity instance. Clearing them keeps this activity
		// from showing fragments held over from the previous instance; a recreated activity takes
		// up the ones its own FragmentManager restored, so the tabs hide and show them again.
		mainFragment = null;
		courseFragment = null;
		bankFragment = null;
		infoFragment = null;
		mineFragment = null;
		for (Fragment restored : getSupportFragmentManager().getFragments()) {
			if (restored instanceof MainFragment) {
				mainFragment = (MainFragment) restored;
			} else if (restored instanceof CourseFragment) {
				courseFragment = (CourseFragment) restored;
			} else if (restored instanceof BankFragment) {
				bankFragment = (BankFragment) restored;
			} else if (restored instanceof InfoFragment) {
				infoFragment = (InfoFragment) restored;
			} else if (restored instanceof MineFragment) {
				mineFragment = (MineFragment) restored;
			}
		}
		// init sets fManager and the tab views, which setSlectedTab needs, so it must come first.
		init();
		setSlectedTab(MENU_MAIN);
	}

	private void init() {
		fManager = getSupportFragmentManager();
		txtIndexMain = (TextView) findViewById(R.id.txt_main_index);
		txtIndexCourse = (TextView) findViewById(R.id.txt_main_course);
		txtIndexBank = (TextView) findViewById(R.id.txt_main_bank);
		txtIndexInfo = (TextView) findViewById(R.id.txt_main_info);
		txtIndexMine = (TextView) findViewById(R.id.txt_main_center);

		linTab1 = (LinearLayout) findViewById(R.id.lin_main_1);
		linTab2 = (LinearLayout) findViewById(R.id.lin_main_2);
		linTab3 = (LinearLayout) findViewById(R.id.lin_main_3);
		linTab4 = (LinearLayout) findViewById(R.id.lin_main_4);
		linTab5 = (LinearLayout) findViewById(R.id.lin_main_5);

		imgTab1 = (ImageView) findViewById(R.id.image_main_index);
		imgTab2 = (ImageView) findViewById(R.id.image_main_course);
		imgTab3 = (ImageView) findViewById(R.id.image_main_bank);
		imgTab4 = (ImageView) findViewById(R.id.image_main_info);
		imgTab5 = (ImageView) findViewById(R.id.image_main_center);

		linTab1.setOnClickListener(this);
		linTab2.setOnClickListener(this);
		linTab3.setOnClickListener(this);
		linTab4.setOnClickListener(this);
		linTab5.setOnClickListener(this);
	}

	/**
	 * Only queues hide operations on the given transaction and never commits; the caller adds its
	 * own show or add and commits everything together.
	 */
	public static void resetAll(FragmentTransaction transaction) {
		imgTab1.setImageResource(R.drawable.main_mine);
		imgTab2.setImageResource(R.drawable.main_course);
		imgTab3.setImageResource(R.drawable.main_bank);
		imgTab4.setImageResource(R.drawable.main_info);
		imgTab5.setImageResource(R.drawable.main_center);
		txtIndexMain.setTextColor(mContext.getResources().getColor(
				R.color.text_black_color));
		txtIndexCourse.setTextColor(mContext.getResources().getColor(
				R.color.text_black_color));
		txtIndexBank.setTextColor(mContext.getResources().getColor(
				R.color.text_black_color));
		txtIndexInfo.setTextColor(mContext.getResources().getColor(
				R.color.text_black_color));
		txtIndexMine.setTextColor(mContext.getResources().getColor(
				R.color.text_black_color));
		// Tabs never opened have no fragment yet, so there is nothing to hide for them.
		if (mainFragment != null) {
			transaction.hide(mainFragment);
		}
		if (courseFragment != null) {
			transaction.hide(courseFragment);
		}
		if (bankFragment != null) {
			transaction.hide(bankFragment);
		}
		if (infoFragment != null) {
			transaction.hide(infoFragment);
		}
		if (mineFragment != null) {
			transaction.hide(mineFragment);
		}
	}

	/**
	 * For an index outside 0..4 no case matches, and the committed transaction leaves every
	 * fragment hidden and every tab unselected.
	 */
	public void setSlectedTab(int index) {
		transaction = fManager.beginTransaction();
		resetAll(transaction);
		switch (index) {
		case MENU_MAIN:
			// Hidden fragments stay attached, so switching back shows the same instance with its
			// state kept.
			if (mainFragment == null) {
				mainFragment = new MainFragment();
				transaction.add(R.id.menu_fragment, mainFragment);
			} else {
				transaction.show(mainFragment);
			}
			imgTab1.setImageResource(R.drawable.male);
			txtIndexMain.setTextColor(getColorFromSrc(R.color.main_tab));
			break;
		case MENU_COURSE:
			if (courseFragment == null) {
				courseFragment = new CourseFragment();
				transaction.add(R.id.menu_fragment, courseFragment);
			} else {
				transaction.show(courseFragment);
			}
			imgTab2.setImageResource(R.drawable.main_course_selected);
			txtIndexCourse.setTextColor(getColorFromSrc(R.color.main_tab));
			break;
		case MENU_BANK:
			if (bankFragment == null) {
				bankFragment = new BankFragment();
				transaction.add(R.id.menu_fragment, bankFragment);
			} else {
				transaction.show(bankFragment);
			}
			imgTab3.setImageResource(R.drawable.main_bank_selected);
			txtIndexBank.setTextColor(getColorFromSrc(R.color.main_tab));
			break;
		case MENU_INFO:
			if (infoFragment == null) {
				infoFragment = new InfoFragment();
				transaction.add(R.id.menu_fragment, infoFragment);
			} else {
				transaction.show(infoFragment);
			}
			imgTab4.setImageResource(R.drawable.main_info_selected);
			txtIndexInfo.setTextColor(getColorFromSrc(R.color.main_tab));
			break;

		// This tab gets a new MineFragment on every selection, in place of the one before.
		case MENU_MINE:
			// resetAll already queued a hide of the old instance; removing it in the same
			// transaction keeps just one MineFragment in the container.
			if (mineFragment != null) {
				transaction.remove(mineFragment);
			}
			mineFragment = new MineFragment();
			transaction.add(R.id.menu_fragment, mineFragment);
			transaction.show(mineFragment);
			imgTab5.setImageResource(R.drawable.main_center_selected);
			txtIndexMine.setTextColor(getColorFromSrc(R.color.main_tab));
			break;
		}
		// A single commit applies all hides and the one show or add together.
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down event of the back key is handled, and returning true consumes it so the
		// default back handling does not finish the activity. Example: with exitTime 0, a press at
		// 10000 ms shows the toast and stores the time. A press at 11500 ms is 1500 ms later,
		// which is not over 2000, so the activity finishes. A press at 13000 ms would show the
		// toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				showToast(getStringFromSrc(R.string.index_exit));
				exitTime = CommonUtils.getSysMillistime();
			} else {
				finish();
			}
			return true;
		}
		// Every other key keeps its default behaviour.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_main_1:
			setSlectedTab(MENU_MAIN);
			break;
		case R.id.lin_main_2:
			setSlectedTab(MENU_COURSE);
			break;
		case R.id.lin_main_3:
			setSlectedTab(MENU_BANK);
			break;
		case R.id.lin_main_4:
			setSlectedTab(MENU_INFO);
			break;
		case R.id.lin_main_5:
			setSlectedTab(MENU_MINE);
			break;
		}
	}
}
