/*
 * Coordinates all downloads through one lazily created instance. On construction it restores tasks
 * from record files in the download folder, and addTask gives each new task a unique on-disk name,
 * saves its record and tries to start it. At most one SiteFileFetch runs at a time, tracked in
 * fileFetches; other tasks wait until finish or onError calls dealNext to start the first waiting
 * one. Worker callbacks post to the UI thread through the handler and identify tasks by their
 * index in tasks.
 */
package com.belnerel.download;

import android.os.Handler;
import android.widget.Toast;

import com.belnerel.moa.WebClient;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DownloadTaskManager {
	private static DownloadTaskManager instance;

	/**
	 * Ordered task list; the integer ids used by stop, deleteTask and the UIListener callbacks are
	 * positions in this vector.
	 */
	Vector<DownloadTaskInfo> tasks;

	// UI更新回调
	UIListener listener;

	WebClient context;
	// UI线程异步调用
	Handler handler;
	// 下载的文件集合
	Hashtable<DownloadTaskInfo, SiteFileFetch> fileFetches;

	/**
	 * 管理对象
	 * 
	 * @return
	 */
	public static DownloadTaskManager getInstance() {
		if (instance == null) {
			instance = new DownloadTaskManager();
		}
		return instance;
	}

	private DownloadTaskManager() {
		context = (WebClient) WebClient.getMIDlet();
		handler = context.getHandler();
		fileFetches = new Hashtable<DownloadTaskInfo, SiteFileFetch>();
		// 初始化下载列表
		initTaskList();
	}

	/**
	 * 设置UI监听器
	 * 
	 * @param l
	 */
	public void setUIListener(UIListener l) {
		this.listener = l;
	}

	/**
	 * Restored tasks keep the STATE_WAIT given by their constructor and are not started here;
	 * record files that fail to read are left out.
	 */
	private void initTaskList() {
		tasks = new Vector<DownloadTaskInfo>();
		// 已下载路径
		File downedDir = new File(FileUtils.downedPath);
		if (!downedDir.exists()) {
			downedDir.mkdir();
		}
		// 下载任务路径
		File dir = new File(FileUtils.downloadPath);
		if (!dir.exists()) {
			dir.mkdir();
		} else {
			String[] dwNames = dir.list();
			if (dwNames != null && dwNames.length > 0) {
				for (int i = 0; i < dwNames.length; i++) {
					String name = dwNames[i];
					// 过滤以任务信息后缀结尾的文件
					if (name.endsWith(FileUtils.suffix)) {
						DownloadTaskInfo info = readTaskInfo(FileUtils.downloadPath
								+ File.separator + name);
						// 读取下载任务信息
						if (info != null) {
							tasks.addElement(info);
						}
					}
				}
			}
		}
	}

	/**
	 * 添加任务
	 * 
	 * @param task
	 */
	public void addTask(DownloadTaskInfo task) {
		if (task == null) {
			return;
		}
		// 创建下载文件夹
		File dir = new File(FileUtils.downloadPath);
		if (!dir.exists()) {
			dir.mkdir();
		}
		// 判断文件名是否重复
		String filename = task.getDwFileName();
		// Only the base name is kept, so a directory part in the requested name cannot place the
		// file outside the download folder.
		if (filename != null) {
			// 只保留文件名部分，去掉路径
			filename = new File(filename).getName();
		}
		String name = filename;
		int count = 1;
		// Probes both the in-progress and the completed folders. If a.apk exists it tries
		// (1)a.apk, then (2)a.apk, always prefixing the original name rather than the previous
		// attempt.
		while (FileUtils.isExit(FileUtils.downloadPath + "/" + filename)
				|| FileUtils.isExit(FileUtils.downedPath + "/" + filename)) {
			filename = "(" + count + ")" + name;
			// 如果存在则加上参数
			count++;
		}
		task.setFinalFileName(filename);
		// 保存下载文件信息
		try {
			// A failed save is only printed; the task is still listed and started, but its record
			// may be absent after a restart.
			this.saveTaskInfo(task);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 添加到列表
		tasks.add(task);
		// 开始下载工作
		beginDown(task);
	}

	/**
	 * 开始下载工作
	 * 
	 * @param task
	 * @return
	 */
	public int beginDown(DownloadTaskInfo task) {
		int errorCode = 0;
		// Only one fetch may run at a time: when any is active the task is queued as STATE_WAIT
		// and 1 is returned. Otherwise 0 means started, 2 means SiteFileFetch failed to set up,
		// and 3 means the task was null or already started.
		if (fileFetches.size() > 0) {
			// 已有任务在下载，进入等待
			task.setState(DownloadTaskInfo.STATE_WAIT);
			errorCode = 1;
		} else {
			if (task != null && task.getState() != DownloadTaskInfo.STATE_START) {
				try {
					SiteFileFetch fileFetch = new SiteFileFetch(task);
					fileFetch.start();
					task.setState(DownloadTaskInfo.STATE_START);
					fileFetches.put(task, fileFetch);
				} catch (IOException e) {
					e.printStackTrace();
					errorCode = 2;
				}
			} else {
				errorCode = 3;
			}
		}
		return errorCode;
	}

	/**
	 * 获取任务
	 * 
	 * @return
	 */
	public Vector<DownloadTaskInfo> getTasks() {
		return this.tasks;
	}

	/**
	 * 保存下载信息
	 * 
	 * @param task
	 * @throws IOException
	 */
	private void saveTaskInfo(DownloadTaskInfo task) throws IOException {
		// The record file is the final name plus FileUtils.suffix, which is what initTaskList
		// looks for at start-up.
		File file = new File(FileUtils.downloadPath + File.separator
				+ task.getFinalFileName() + FileUtils.suffix);
		DataOutputStream output = new DataOutputStream(new FileOutputStream(
				file));
		try {
			// Field order here must match readTaskInfo exactly. Null cookie and referer are
			// written as empty strings because writeUTF cannot take null, so they are read back as
			// empty strings, not null.
			output.writeUTF(task.getDwURL());
			output.writeUTF(task.getDwFileName());
			output.writeUTF(task.getDwCookie() == null ? "" : task.getDwCookie());
			output.writeUTF(task.getDwReferer() == null ? "" : task.getDwReferer());
			output.writeUTF(task.getFinalFileName());
			output.writeBoolean(task.isEncrypt());
			output.writeBoolean(task.isGZip());
			output.flush();
		} finally {
			output.close();
		}
	}

	/**
	 * 读取下载信息
	 * 
	 * @param path
	 * @return
	 */
	private DownloadTaskInfo readTaskInfo(String path) {
		File file = new File(path);
		DataInputStream input = null;
		DownloadTaskInfo info = null;
		try {
			input = new DataInputStream(new FileInputStream(file));

			String dwURL = input.readUTF();
			String dwFileName = input.readUTF();
			String dwCookie = input.readUTF();
			String dwReferer = input.readUTF();
			String finalName = input.readUTF();

			boolean beEncrypt = input.readBoolean();
			boolean beGZip = input.readBoolean();

			// info is assigned only after every field has been read, so a truncated or damaged
			// record yields null and initTaskList skips it.
			info = new DownloadTaskInfo(dwURL, dwFileName, dwReferer, dwCookie,
					beEncrypt, beGZip);
			info.setFinalFileName(finalName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			// 其它错误忽略，返回已读取的结果
		} finally {
			// 最后关闭流
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return info;
	}

	/**
	 * 删除任务
	 * 
	 * @param id
	 * @return
	 */
	public boolean deleteTask(int id) {
		// id is a position in tasks. The task is stopped first, and it leaves the list only when
		// both the data file and its record file are deleted; otherwise it stays listed in
		// whatever state stop left it.
		if (id < 0 || this.tasks == null || tasks.size() <= id) {
			return false;
		}
		DownloadTaskInfo task = this.tasks.elementAt(id);
		// 停止下载线程
		stop(id);
		// 删除文件和配置文件
		String filePath = FileUtils.downloadPath + File.separator
				+ task.getFinalFileName();
		boolean fileDeleted = FileUtils.delFile(filePath);
		boolean infoDeleted = FileUtils.delFile(filePath + FileUtils.suffix);
		// 删除任务信息
		if (fileDeleted && infoDeleted) {
			// 删除文件下载线程
			this.fileFetches.remove(task);
			// 删除此任务成功
			this.tasks.removeElement(task);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 停止下载
	 * 
	 * @param id
	 * @return
	 */
	public boolean stop(int id) {
		if (id < 0 || this.tasks == null || tasks.size() <= id) {
			return false;
		}
		DownloadTaskInfo task = this.tasks.elementAt(id);
		// Stopping a task that has no running fetch returns false and leaves its state unchanged.
		if (fileFetches.containsKey(task)) {
			SiteFileFetch fetch = fileFetches.get(task);
			fetch.siteStop();
			fileFetches.remove(task);
			task.setState(DownloadTaskInfo.STATE_PAUSE);
			return true;
		} else {
			return false;
		}
	}

	public void finish(DownloadTaskInfo task) {
		// The index and name are captured before removal, so the UI is told the position the task
		// held; the listener runs later on the UI thread.
		final int id = tasks.indexOf(task);
		final String name = task.getFinalFileName();
		tasks.remove(task);
		fileFetches.remove(task);
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.finish(id, name);
				}
			}
		});
		// 处理列表
		dealNext();
	}

	private void dealNext() {
		if (tasks.size() > 0) {
			Enumeration<DownloadTaskInfo> em = tasks.elements();
			DownloadTaskInfo task;
			while (em.hasMoreElements()) {
				task = em.nextElement();
				// Starts only the first waiting task in list order. The finished or failed fetch
				// has already left fileFetches, so beginDown starts this task instead of queuing
				// it again.
				if (task.getState() == DownloadTaskInfo.STATE_WAIT) {
					beginDown(task);
					final int id = tasks.indexOf(task);
					handler.post(new Runnable() {
						public void run() {
							if (listener != null) {
								listener.onStart(id);
							}
						}
					});
					break;
				}
			}
		}
	}

	public void refresh(DownloadTaskInfo task, final long nStartPos,
			final long fileLen) {
		// indexOf gives -1 when the task is no longer listed, and the listener receives that value
		// unchanged.
		final int i = tasks.indexOf(task);
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.refreshSize(i, nStartPos, fileLen);
				}
			}
		});
	}

	public void deleteAll() {
		int len = tasks.size();
		if (len > 0) {
			// 从后往前删除，避免删除后下标错位
			for (int i = len - 1; i >= 0; i--) {
				this.deleteTask(i);
			}
		}
	}

	public void showMessage(final String text) {
		// Callable from worker threads; the Toast is created and shown on the handler's thread.
		handler.post(new Runnable() {
			public void run() {
				Toast mToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
				mToast.show();
			}
		});
	}

	public void onError(DownloadTaskInfo task, final String message) {
		final int pos = tasks.indexOf(task);
		task.setErrorMessage(message);
		// Dropping the failed task's fetch lets dealNext start a waiting task; the message stays
		// on the task for later display.
		if (fileFetches.containsKey(task)) {
			fileFetches.remove(task);
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onError(pos, message);
				}
			}
		});
		// 处理列表
		dealNext();
	}

	public void onMessage(DownloadTaskInfo task, final String mess) {
		final int pos = tasks.indexOf(task);
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onMessage(pos, mess);
				}
			}
		});
	}

}
