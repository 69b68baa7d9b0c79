package com.belnerel.filebrowser;

/**
 * 文件浏览监听接口. 当点击文件时触发onFileItemClick事件, 而当点击文件夹时则触发onDirItemClick事件
 * 
 */
public interface OnFileBrowserListener {

	/**
	 * 当点击文件项时触发该事件
	 * 
	 * @param filename
	 *            点击的文件名(全路径)
	 */
	public void onFileItemClick(String filename);

	/**
	 * 当点击文件夹项时触发该事件
	 * 
	 * @param path
	 *            点击的文件夹名
	 */
	public void onDirItemClick(String path);
}
