/*
 * Uploads a list of files in blocks of 20480 bytes, starting one FileSplitUpload thread per block,
 * and can first gzip each file into a temporary ".tmp" copy. doUpload begins with the first path
 * through firstBlock, and nextBlock moves the shared curSeq and curIndex forward. Each block's URI
 * carries the file's timestamp session, seq, end flag and gzip flag, and after the last file
 * onFinish is called. onError resends the current block up to twice, then shows the message. The
 * class is also its own UploadListener: it drives a popup with text, a progress bar and a cancel
 * button, and posts listener calls to the client handler.
 */
package com.belnerel.upload;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnerel.download.FileAccessI;
import com.belnerel.download.FileAccessIOException;
import com.belnerel.download.FileUtils;
import com.belnerel.moa.R;
import com.belnerel.moa.WebClient;
import com.belnerel.moa.web.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import javax.microedition.midlet.MIDlet;

public class UploadManager implements UploadListener{

	/**
	 * Block size in bytes; each block but a file's last is this long, and a block's offset is
	 * curSeq times this.
	 */
	int block=20480;	//块大小为20K
	final String ext=".tmp";	//压缩文件后缀名
	final String tag="UPLOADMANAGER";
	Vector<String> filePathes;	//上传文件路径集合
	Vector<NameValuePair> nvps;	//nv键值对
	String baseUri;		//上传地址
	String curName;		//当前文件名
	String curTmpPath;	//当前文件路径
	FileAccessI file;	//文件操作对象
	long curFileLen;	//文件长度
	int curSeq;			//当前block序号
	int curIndex;		//当前上传文件集合指针
	FileSplitUpload curThread;	//当前上传线程
	/**
	 * Set by stop; checked before every step, so once set no further block thread is started.
	 */
	boolean isStopped;			//是否停止上传
	UploadControl control;
	UploadListener listener;
	PopupWindow mPopupWindow;
	TextView mess;
	ProgressBar progressBar;
	String session;
	boolean beGZip,beEncrypt;
	/**
	 * Retry count for the current block; nextBlock resets it to 0, and onError retries only while
	 * it is below 2.
	 */
	int reUploadTimes=0;
	/**
	 * Sent unchanged as the boundary parameter of every block request.
	 */
	String boundary="2uijlkfqoi187dflk";
	/**
	 * Taken once per file in firstBlock and reused as the session of all that file's blocks and in
	 * the key passed to onNext.
	 */
	String curTime="";
	String sn;
	
	public UploadManager(Vector<String> filePathes,Vector<NameValuePair> nvps,String baseUri,String sn,boolean beGZip,boolean beEncrypt){
		this.filePathes=filePathes;
		this.nvps=nvps;
		this.sn=sn;
		this.beGZip=beGZip;
		this.beEncrypt=beEncrypt;
		// sn is appended here with "?", so every later parameter is added with "&".
		this.baseUri=baseUri.concat("?sn=").concat(sn);
	}
	
	//开始上传
	public void doUpload(){
		// Always restarts from the first path; an empty filePathes makes elementAt throw.
		curIndex=0;
		String path=filePathes.elementAt(curIndex);
		this.firstBlock(path);
	}
	
	//开始上传一个文件的第一个block
	private void firstBlock(String path) {
		Log.println(Log.ERROR,tag,"sn:"+sn);
		// Each file starts at block 0; the name sent is the text after the last '/', or the whole
		// path when there is none.
		curSeq=0;
		int index=path.lastIndexOf("/");
		curName=path.substring(index+1);	//获取文件名
		curTmpPath=path;
		if(beGZip){
			// With gzip, blocks are cut from the compressed copy, not from the original; nextBlock
			// deletes the copy after the file's last block.
			curTmpPath=path.concat(ext);
			if(!isStopped){
				try {
					file=new FileAccessI(curTmpPath, 0L);
					gZip(new FileInputStream(path), file);
				} catch (FileAccessIOException e) {
					// Errors go through the client's handler so the listener runs on that
					// handler's thread; no block is retried, the message shows at once.
					reUploadTimes=2;
					WebClient client = (WebClient)MIDlet.getMIDlet();
					client.handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError("内存卡余量不足，无法生存压缩文件");
						}
					});
					return;
				} catch (final IOException e) {
					e.printStackTrace();
					reUploadTimes=2;
					WebClient client = (WebClient)MIDlet.getMIDlet();
					client.handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(new StringBuilder().append("压缩文件出错").append(e.getMessage()).toString());
							
						}
					});
					return;
				}
			}
		}
		if(!isStopped){
			int block;
			int end;
			// The length is read after compression, so block sizes and progress count the bytes
			// actually sent.
			curFileLen=FileUtils.fileLen(curTmpPath);
			// Strictly greater: a file of exactly 20480 bytes still goes as one block with end=1.
			if(curFileLen>this.block){//文件大于20K
				end=0;
				block=this.block;
			}
			else{	//文件小于20K
				end=1;
				block=(int) curFileLen;
			}
			String tmpUri=baseUri;
			curTime=getCurTime();
			// For example: baseUri?sn=X&session=20240101120000&boundary=...&seq=0&end=0&gzip=1.
			tmpUri=tmpUri.concat("&session=").concat(curTime).concat("&boundary=").
					concat(boundary).concat("&seq=").concat(""+curSeq).concat("&end=").
					concat(""+end).concat("&gzip=").concat(""+(beGZip?1:0));
			if(!isStopped){
				try {
					Log.println(Log.ERROR,tag,"url:"+tmpUri);
					// Block 0 always starts at offset 0; the thread starts before the message and
					// zero progress are posted.
					curThread=new FileSplitUpload(this,tmpUri,curName,curTmpPath, 0,block,end,beGZip,beEncrypt);
					curThread.start();
					WebClient client = (WebClient)MIDlet.getMIDlet();
					client.handler.post(new Runnable() {
						
						@Override
						public void run() {
							listener.onMessage("正在上传文件:"+curName);
						}
					});
					this.uiUpdate(0);
				} catch (IOException e1) {
					e1.printStackTrace();
					reUploadTimes=2;
					WebClient client = (WebClient)MIDlet.getMIDlet();
					client.handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError("文件"+curName+"读取失败");
						}
					});
				}
			}
		}
	}
	
	/**
	 * 将输入流压缩后写入文件
	 * @param is
	 * @param file
	 * @throws IOException reading is or writing file failed (FileAccessIOException: writing)
	 */
	public void gZip(InputStream is,FileAccessI file) throws IOException{
		int size;
	    // The whole compressed output is held in memory and written to the file in one call.
	    byte[] tmp = new byte[1024];
	    try{
	    	ByteArrayOutputStream bos=new ByteArrayOutputStream();  
	    	GZIPOutputStream gzip = new GZIPOutputStream(bos);
	    	while((size = is.read(tmp,0,1024))>0){
	    		gzip.write(tmp,0,size);
	    	}
	    	gzip.finish();
	    	gzip.close();
	    	byte[] b=bos.toByteArray();
	    	bos.close();
	    	file.write(b, 0,b.length);
	    }
	    catch(IOException ex){
	    	ex.printStackTrace();
	    	throw ex;
	    }
	    finally{
	    	// The input stream is closed on success and on failure alike.
	    	is.close();
	    }
	}
	
	private String getCurTime(){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		java.util.Date dt=new java.util.Date(System.currentTimeMillis());
		return sdf.format(dt);
	}
	
	/**
	 * Resends block curSeq under the same session, offset and length, without advancing curSeq.
	 */
	public void reUpload(){
		if(!isStopped){
			int block;
			int end;
			// Last-block test: for a 50000-byte file at curSeq 2, 3*20480=61440 ≥ 50000, so end=1
			// and the length is 50000-40960=9040.
			if((curSeq+1)*this.block>=curFileLen){	//上传的是此文件的最后一个block	
				end=1;
				block=(int)(curFileLen-curSeq*this.block);
				
			}
			else{//普通block
				end=0;
				block=this.block;
			}
			if(!isStopped){
				String tmpUri=baseUri;
				tmpUri=tmpUri.concat("&session=").concat(curTime).concat("&boundary=").
						concat(boundary).concat("&seq=").concat(""+curSeq).concat("&end=").
						concat(""+end).concat("&gzip=").concat(""+(beGZip?1:0));
				try {
					curThread=new FileSplitUpload(this,tmpUri,curName,curTmpPath, curSeq*this.block,block,end,beGZip,beEncrypt);
					curThread.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Runs after a block has gone: it resets the retry count and advances curSeq. Once the new
	 * offset reaches the file length, the file is done. For 50000 bytes, seq 1 sends 20480 bytes
	 * with end=0, seq 2 sends 9040 bytes with end=1, and at seq 3 the offset 61440 ends the file.
	 */
	public void nextBlock(){
		if(!isStopped){
			reUploadTimes=0;
			curSeq++;
			int block;
			int end;
			Log.println(Log.ERROR,tag,"curFile:"+curName+"  curSeq:"+curSeq*this.block);
			if(curSeq*this.block>=curFileLen){	//上传完一个文件
				if(beGZip){
					FileUtils.delFile(curTmpPath);//删除压缩文件
				}
				if(!isStopped){
					curIndex++;
					String uploadKey="file|upload://".concat(sn).concat(":").concat(curTime).concat(":0");
					// nvps is read at the same index as filePathes, so it needs one entry per
					// path; only its name goes to onNext.
					NameValuePair nvp=nvps.get(curIndex-1);
					listener.onNext(nvp.name,uploadKey);
					Log.println(Log.ERROR,tag,"uploadKey:"+uploadKey);
					if(filePathes.size()>curIndex){
						String path=filePathes.elementAt(curIndex);
						firstBlock(path);
					}
					else{
						Log.println(Log.ERROR,tag,"finished");
						listener.onFinish();	//全部上传完毕	
					}
				}
			}
			else{		//还没上传完此文件
				if((curSeq+1)*this.block>=curFileLen){	//上传的是此文件的最后一个block	
					end=1;
					block=(int)(curFileLen-curSeq*this.block);
					
				}
				else{//普通block
					end=0;
					block=this.block;
				}
				if(!isStopped){
					String tmpUri=baseUri;
					tmpUri=tmpUri.concat("&session=").concat(curTime).concat("&boundary=").
							concat(boundary).concat("&seq=").concat(""+curSeq).concat("&end=").
							concat(""+end).concat("&gzip=").concat(""+(beGZip?1:0));
					try {
						curThread=new FileSplitUpload(this,tmpUri,curName,curTmpPath, curSeq*this.block,block,end,beGZip,beEncrypt);
						curThread.start();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public void setListener(UploadListener listener){
		this.listener=listener;
	}

	public void setControl(UploadControl control){
		this.control=control;
	}
	
	@Override
	public void onError(final String message) {
		// Counter 0 and 1 each call reUpload and then increment, so a block is sent three times at
		// most; the third error shows the message.
		if(reUploadTimes>=2){
			WebClient client = (WebClient)MIDlet.getMIDlet();
			client.handler.post(new Runnable() {
				
				@Override
				public void run() {
					// mess is set only by showPopupWindow; before that, errors show nothing.
					if(mess!=null){
						mess.setText(message);
						mPopupWindow.update();
						// The message shows for five seconds, then the popup closes.
						client.handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mPopupWindow.dismiss();
							}
						}, 5000);
					}
				}
			});
		}
		else{
			reUpload();
			reUploadTimes++;
		}
	}

	/**
	 * Does nothing until a block thread exists; after that, it stops that thread and blocks new
	 * ones.
	 */
	public void stop(){
		if(curThread!=null){
			curThread.setStop();
			isStopped=true;
		}
	}

	public void updateProgress(){
		// The block just sent counts as done, and the long cast keeps the product from
		// overflowing. For 50000 bytes: curSeq 1 gives 40960*100/50000=81, and curSeq 2 gives 122,
		// clamped to 100.
		int pro=(int) (((curSeq+1)*(long)this.block)*100/this.curFileLen);
		if(pro>100){
			pro=100;
		}
		if(pro<0){
			pro=0;
		}
		this.uiUpdate(pro);
	}
	
	private void uiUpdate(final int p){
		WebClient client = (WebClient)MIDlet.getMIDlet();
		// Posting puts the listener's view work on the client handler's thread, not on the upload
		// thread.
		client.handler.post(new Runnable() {
			
			@Override
			public void run() {
				listener.updateProgress(p);
			}
		});
	}

	@Override
	public void onFinish() {
		WebClient client = (WebClient)MIDlet.getMIDlet();
		client.handler.post(new Runnable() {
			
			@Override
			public void run() {
				mPopupWindow.dismiss();
				control.submit();
			}
		});
	}

	@Override
	public void onMessage(String mess) {
		if(this.mess!=null){
			this.mess.setText(mess);
			mPopupWindow.update();
		}
	}

	@Override
	public void updateProgress(int pro) {
		// progressBar is set only by showPopupWindow, so that must run before any progress arrives
		// here.
		progressBar.setProgress(pro);
	}

	@Override
	public void onNext(String name, String value) {
		control.updateNV();
	}

	/**
	 * The full-screen popup is centred over the client's webPage. Its cancel button stops the
	 * upload and closes the popup.
	 */
	public void showPopupWindow(){
		LayoutInflater inflater=(LayoutInflater)MIDlet.getMIDlet().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pop = inflater.inflate(R.layout.popup, null);
		mPopupWindow=new PopupWindow(pop,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		mPopupWindow.showAtLocation(((WebClient)MIDlet.getMIDlet()).webPage, Gravity.CENTER, 0, 0);
		mess=(TextView)pop.findViewById(R.id.file);
		progressBar=(ProgressBar)pop.findViewById(R.id.uploadProgress);
		mPopupWindow.update();
		Button cancel=(Button)pop.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stop();
				mPopupWindow.dismiss();
			}
		});
	}
}
