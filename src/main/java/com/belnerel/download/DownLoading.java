/*
 * Shows the downloads screen as two tabs. The first tab is the in-progress list inflated from
 * R.layout.downing, and the second hosts the Downed activity. onCreate builds one DownView per
 * task from DownloadTaskManager, in the same index order. It also registers the activity as the
 * manager's UIListener, so progress, start, error and finish callbacks update those entries
 * through ViewAdapter. A list position is used as a shared index into tasks, downViews and the
 * manager's beginDown, stop and deleteTask calls. The options menu and the per-row dialogs start,
 * pause and delete tasks.
 */
package com.belnerel.download;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.belnerel.moa.R;
import com.belnerel.moa.WebClient;
import com.belnerel.moa.YXTActivityManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 正在下载的activity
 */
public class DownLoading extends TabActivity implements
		AdapterView.OnItemClickListener, UIListener {

	private TabHost tabHost;
	/**
	 * These drawable ids also serve as row states: DownView.imageState holds one of these four
	 * values, and onItemClick compares it with start to choose which dialog to show.
	 */
	private int start = R.drawable.downstart;
	private int stop = R.drawable.downstop;
	private int error = R.drawable.downerror;
	private int wait = R.drawable.downwait;
	public ViewAdapter viewAdapter;
	/**
	 * Filled in initList from manager.getTasks(); getView and the start dialog read it by list
	 * position.
	 */
	Vector<DownloadTaskInfo> tasks;
	/**
	 * Static, so every instance shares it; downedFileList clears it and refills it with the file
	 * names in downedPath.
	 */
	public static ArrayList<String> downedFileNameList = new ArrayList<String>();
	public ListView listView;
	/**
	 * One entry per row, added in initList in the same order as tasks, so index i describes task
	 * i.
	 */
	ArrayList<DownView> downViews = new ArrayList<DownView>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Added to the app-wide activity list here and removed again in onDestroy.
		YXTActivityManager.activityList.add(this);
		tabHost = getTabHost();

		LayoutInflater.from(this).inflate(R.layout.downing,
				tabHost.getTabContentView(), true);
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("正在下载")
				.setContent(R.id.tab1));

		// The second tab's content is the Downed activity, started from this intent instead of a
		// view id.
		TabHost.TabSpec tabSpec2 = tabHost
				.newTabSpec("tab2")
				.setIndicator("已完成")
				.setContent(
						new Intent(this, Downed.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabHost.addTab(tabSpec2);

		tabHost.setCurrentTab(0);

		// 获取下载中文件数据
		initList();
		// 监听下载进度
		DownloadTaskManager.getInstance().setUIListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new adapter is built on every resume over the same downViews list, so row state set by
		// the callbacks survives the rebuild.
		listView = (ListView) findViewById(R.id.listView);
		viewAdapter = new ViewAdapter(this);
		listView.setAdapter(viewAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		YXTActivityManager.activityList.remove(this);
		// The listener is cleared only if it still points at this instance, so another DownLoading
		// that registered later is not detached.
		if (DownloadTaskManager.getInstance().listener == this) {
			DownloadTaskManager.getInstance().setUIListener(null);
		}
	}

	/**
	 * @Title: onPrepareOptionsMenu
	 * @Description: 重新构造菜单，仅第一个tab显示菜单。
	 * @param
	 * @return boolean
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt every time it is shown; clearing it before addMenu stops the three
		// items from piling up when the menu is opened again.
		if (tabHost.getCurrentTab() == 0) {
			if (menu.size() > 0) {
				menu.clear();
			}
			addMenu(menu);
		} else {
			menu.clear();
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * @Title: onCreateOptionsMenu
	 * @Description: 重载菜单，但是什么都不做。
	 * @param
	 * @return boolean
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * @Title: addMenu
	 * @Description: 组织正在下载的菜单按钮
	 * @param @param menu
	 * @return void
	 */
	public void addMenu(Menu menu) {
		// onMenuItemSelected dispatches on these title strings, not on the item ids, so a title
		// changed here must also be changed there.
		menu.add(Menu.FIRST, Menu.FIRST, 1, "返回主页面");
		menu.add(Menu.FIRST, Menu.FIRST + 1, 2, "删除全部任务");
		menu.add(Menu.FIRST, Menu.FIRST + 2, 3, "退出下载管理");
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if ("返回主页面".equals(item.getTitle())) {
			Intent i = new Intent(DownLoading.this, WebClient.class);
			startActivity(i);
		} else if ("删除全部任务".equals(item.getTitle())) {
			new AlertDialog.Builder(DownLoading.this)
					.setTitle("注意")
					.setMessage("真的要删除全部任务吗?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The manager's tasks are deleted first and the rows cleared
									// next; the download folder is removed only after the 500 ms
									// pause below.
									DownloadTaskManager.getInstance()
											.deleteAll();
									viewAdapter.removeAll();
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									// 删除全部正在下载的任务时，要把存放文件的目录也删除。
									FileUtils.delFolder(FileUtils.downloadPath);
								}
							}).setNeutralButton("取消", null).create().show();

		} else if ("退出下载管理".equals(item.getTitle())) {
			new AlertDialog.Builder(DownLoading.this)
					.setTitle("注意")
					.setMessage("真的要退出下载管理吗?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 关闭界面，释放资源。
									viewAdapter.removeAll();
									finish();
								}
							}).setNeutralButton("取消", null).create().show();
		}
		// The superclass is called for every item, including the three handled above.
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * @Title: onItemClick
	 * @Description: 正在下载中，列表的点击事件
	 * @param @param listView
	 * @param @param view
	 * @param @param position
	 * @param @param arg3
	 * @return void
	 */
	@Override
	public void onItemClick(AdapterView<?> listView, View view,
			final int position, long arg3) {
		// Rows whose icon is not start (waiting, paused, error, or -1 for an out-of-range
		// position) get the start/delete dialog; rows showing start get pause/delete.
		if (viewAdapter.getImageByPos(position) != start) {
			new AlertDialog.Builder(DownLoading.this)
					.setIcon(R.drawable.question)
					.setTitle("下载相关操作")
					.setPositiveButton("开始",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									DownloadTaskInfo task = tasks.elementAt(position);
									// 返回值：1 等待，2 无法开始，0 已开始
									int startTask = DownloadTaskManager
											.getInstance().beginDown(task);
									// Any beginDown result other than 0, 1 or 2 leaves the row
									// unchanged.
									if (startTask == 1) {
										viewAdapter.setImageByPos(position,
												wait);
										viewAdapter.setMessage(position, null);
									} else if (startTask == 2) {
										// 开始失败
										Toast mToast = Toast.makeText(
												DownLoading.this, "无法开始", 2500);
										mToast.show();
									} else if (startTask == 0) {
										viewAdapter.setImageByPos(position,
												start);
										// 开始了，就要清除该条记录的错误信息。
										viewAdapter.setMessage(position, null);
									}

								}
							})
					.setNeutralButton("删除",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									new AlertDialog.Builder(DownLoading.this)
											.setIcon(R.drawable.delete)
											.setTitle("删除任务")

											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// The row is removed only if the manager reports the
															// task deleted, which keeps rows and tasks at
															// matching indices.
															boolean deleted = DownloadTaskManager
																	.getInstance()
																	.deleteTask(
																			position);
															if (deleted)
																viewAdapter
																		.remove(position);
															else {
																// 删除失败
																Toast mToast = Toast
																		.makeText(
																				DownLoading.this,
																				"无法删除文件",
																				2500);
																mToast.show();
															}
														}
													}).setNeutralButton("取消",
													null).create().show();
								}
							}).setNegativeButton("取消", null).create().show();

		} else {
			new AlertDialog.Builder(DownLoading.this)
					.setIcon(R.drawable.question)
					.setTitle("下载相关操作")
					.setPositiveButton("暂停",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The icon changes to stop only when the manager confirms the
									// pause; otherwise the row keeps its start icon.
									boolean stopped = DownloadTaskManager
											.getInstance().stop(position);
									if (stopped) {
										viewAdapter
												.setImageByPos(position, stop);
										// 暂停了，就清空错误提示
										viewAdapter.setMessage(position, null);
									} else {
										// 停止失败
										Toast mToast = Toast.makeText(
												DownLoading.this, "无法停止",
												2500);
										mToast.show();
									}
								}
							})
					.setNeutralButton("删除",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									new AlertDialog.Builder(DownLoading.this)
											.setIcon(R.drawable.delete)
											.setTitle("删除任务")

											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {

														// The result of stop is not checked, so deleteTask
														// is tried whether or not the pause succeeded.
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {

															// 删除之前，先要停止
															DownloadTaskManager
																	.getInstance()
																	.stop(position);
															// 再删除文件
															boolean deleted = DownloadTaskManager
																	.getInstance()
																	.deleteTask(
																			position);
															if (deleted)
																viewAdapter
																		.remove(position);
															else {
																// 删除失败
																Toast mToast = Toast
																		.makeText(
																				DownLoading.this,
																				"无法删除文件",
																				2500);
																mToast.show();
															}
														}
													}).setNeutralButton("取消",
													null).create().show();
								}
							}).setNegativeButton("取消", null).create().show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回键时关闭界面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 退出时，监听就不要了。
			DownloadTaskManager.getInstance().setUIListener(null);

			finish();

			// For the back key, super.onKeyDown is not called, so only finish() runs and no
			// default back handling happens in addition.
			return false;

		}

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Each row's state comes from downViews and its title from tasks at the same index. Every
	 * mutator checks the index against downViews and calls notifyDataSetChanged so the list
	 * redraws.
	 */
	public class ViewAdapter extends BaseAdapter {
		private Context context;

		public int progress;

		private ImageView imageView;

		private TextView textView;
		private TextView textView2;

		private ProgressBar progressBar;

		private TextView textView3;

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			// Each call inflates a new row layout and fills it from the DownView at this position.
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(
					R.layout.downinglist, null);

			DownView view = downViews.get(position);

			imageView = (ImageView) linearLayout.findViewById(R.id.imageView);
			imageView.setImageResource(view.imageState);

			textView = (TextView) linearLayout.findViewById(R.id.textView);
			textView.setTextColor(Color.WHITE);
			textView.setTextAppearance(context, android.R.style.TextAppearance_Large);
			textView.setPadding(5, 5, 0, 0);

			// The file name is set only when tasks has an element at this index; otherwise the
			// title keeps the layout's text.
			if (tasks.size() > position) {
				DownloadTaskInfo task = tasks.elementAt(position);
				textView.setText(task.getFinalFileName());
			}

			long curLen = view.curSize;
			long totalLen = view.totalSize;
			long cur = 0, total = 0;
			// Byte counts are rounded up to whole KB: 1025 bytes gives 1025/1024 = 1 with a
			// remainder, so 2K; 2048 gives exactly 2K; 0 gives 0K.
			if (curLen % 1024 == 0) {
				cur = curLen / 1024;
			} else {
				cur = curLen / 1024 + 1;
			}
			if (totalLen % 1024 == 0) {
				total = totalLen / 1024;
			} else {
				total = totalLen / 1024 + 1;
			}

			// For example, 1536 of 10240 bytes shows "(2K/10K)".
			String text = "(" + cur + "K/" + total + "K)";
			textView2 = (TextView) linearLayout.findViewById(R.id.textView2);
			textView2.setPadding(5, 5, 10, 0);
			textView2.setText(text);

			// The message view is written only when a message exists; since each row is freshly
			// inflated, a null message leaves the layout's default text.
			if (view.mess != null) {
				textView3 = (TextView) linearLayout.findViewById(R.id.textView3);
				textView3.setText(view.mess);
			}
			// totalSize stays 0 until setFilesize reports a size, so rows built by initList show
			// no progress until then. For 512000 of 1024000 bytes, 100*512000/1024000 = 50; the
			// product is computed as a long. Results below 0 or above 100 are shown as 0.
			if (totalLen > 0) {
				int pro = (int) (100 * curLen / totalLen);
				if (pro < 0 || pro > 100) {
					pro = 0;
				}
				progressBar = (ProgressBar) linearLayout
						.findViewById(R.id.progressBar);
				progressBar.setProgress(pro);
			}
			return linearLayout;
		}

		public ViewAdapter(Context c) {
			context = c;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return downViews.size();

		}

		@Override
		public Object getItem(int position) {
			return tasks.size();
		}

		/**
		 * An id at or beyond the number of rows is ignored without error; the same holds for
		 * setImageByPos and setMessage.
		 */
		public void setFilesize(int id, long cur, long total) {
			if (downViews.size() > id) {
				DownView view = downViews.get(id);
				view.curSize = cur;
				view.totalSize = total;
				notifyDataSetChanged();
			}
		}

		public void setImageByPos(int id, int state) {
			if (downViews.size() > id) {
				DownView view = downViews.get(id);
				view.imageState = state;
				notifyDataSetChanged();
			}
		}

		public Integer getImageByPos(int id) {
			// Returns -1 when the position has no row.
			return downViews.size() > id ? downViews.get(id).imageState : -1;
		}

		public void remove(int pos) {
			// Only negative positions are rejected here; a position at or past the end makes
			// ArrayList.remove throw IndexOutOfBoundsException.
			if (pos >= 0) {
				downViews.remove(pos);
				notifyDataSetChanged();
			}

		}

		public void removeAll() {
			downViews.clear();
			notifyDataSetChanged();

		}

		public void setMessage(int pos, String mess) {
			if (downViews.size() > pos) {
				DownView view = downViews.get(pos);
				view.mess = mess;
				notifyDataSetChanged();
			}
		}

	}

	/**
	 * @Title: initList
	 * @Description: 初始化正在下载列表。
	 * @param
	 * @return void
	 */
	public void initList() {
		// Called once from onCreate; it appends one DownView per task, so tasks and downViews
		// start with the same length and order.
		DownloadTaskManager manager = DownloadTaskManager.getInstance();
		tasks = manager.getTasks();
		for (int i = 0; i < tasks.size(); i++) {

			DownloadTaskInfo task = tasks.elementAt(i);
			DownView down = new DownView();

			// 根据状态（0 下载中，2 出错，1 暂停），指定图标。
			if (task.getState() == DownloadTaskInfo.STATE_START) {
				down.imageState = start;
			} else if (task.getState() == DownloadTaskInfo.STATE_ERROR) {
				down.imageState = error;
			} else if (task.getState() == DownloadTaskInfo.STATE_PAUSE) {
				down.imageState = stop;
			} else {
				down.imageState = wait;
			}

			// The current size is read from the partial file under downloadPath; totalSize stays 0
			// until a refreshSize callback arrives.
			String name = FileUtils.downloadPath + File.separator
					+ task.getFinalFileName();
			long len = FileUtils.fileLen(name);
			if (task.getState() == DownloadTaskInfo.STATE_ERROR
					&& task.getErrorMessage() != null) {
				down.mess = task.getErrorMessage();
			}
			down.curSize = len;

			downViews.add(down);
		}
	}

	/**
	 * @Title: downedFileList
	 * @Description: 已经下载完毕的文件列表组织
	 * @return void
	 */
	private void downedFileList() {
		// The list is cleared first so a refill does not duplicate names; mkdir creates only the
		// last folder level, and a null result from listFiles leaves the list empty.
		downedFileNameList.clear();
		String currentPath = FileUtils.downedPath;
		File f = new File(currentPath);
		if (!f.exists()) {
			f.mkdir();
		}
		File[] fileList = new File(currentPath).listFiles();
		if (null != fileList && fileList.length > 0) {
			for (File file : fileList) {
				downedFileNameList.add(file.getName());
			}
		}
	}

	/*******************************************************************
	 * UIListener ，下载进度变化时，接受，并更新界面
	 *********************************************************************/
	@Override
	public void refreshSize( int pos, long curlen, long totalLen) {
		// Every listener callback locks the adapter object, so updates made through these methods
		// run one at a time.
		synchronized (viewAdapter) {
			viewAdapter.setFilesize(pos, curlen, totalLen);
		}
	}

	/**
	 * @Title: finish
	 * @Description: 下载结束：位置大于-1时，显示下载完成并删除此条正在下载的记录。
	 * @param @param pos
	 * @param @param fileName
	 * @return void
	 */
	@Override
	public void finish(int pos, String fileName) {
		synchronized (viewAdapter) {
			// A position of -1 means there is no row to drop, so neither the toast nor the removal
			// happens.
			if (pos > -1) {
				Toast mToast = Toast.makeText(DownLoading.this, fileName + "下载完成",
						2500);
				mToast.show();
				viewAdapter.remove(pos);
			}
		}
	}

	@Override
	public void onError(int pos, String message) {
		synchronized (viewAdapter) {
			// 发生错误时，修改相应的文件的图标，并给予提示错误信息。
			viewAdapter.setImageByPos(pos, error);
			viewAdapter.setMessage(pos, message);
		}
	}

	@Override
	public void onMessage(int pos, String mess) {
		synchronized (viewAdapter) {
			// 更新相应文件的提示信息。
			viewAdapter.setMessage(pos, mess);
		}
	}

	@Override
	public void onStart(int pos) {
		synchronized (viewAdapter) {
			// 不管任何状态，一旦开始只能是在下载状态，错误状态不管。
			viewAdapter.setImageByPos(pos, start);
			viewAdapter.setMessage(pos, null);
		}
	}

	// 用来存放每个文件的状态
	class DownView {
		long curSize = 0;

		int imageState;

		long totalSize = 0;

		String mess = null;
	}
}
