/*
 * Downloads a response like its base class, then, if the Content-Type is multipart with a boundary
 * parameter, splits the body into parts stored in content. getResponseBody pulls out the boundary
 * and, for a compressed body, swaps in the decompressed bytes. getContentArray then calls
 * getContent repeatedly: each call skips the delimiter line, parses one part's headers with
 * HttpHeader and its data with HttpEntity, and returns where the next part starts. A negative
 * offset from any step ends the loop.
 */
package oms.dataconnection.helper.httpget;

import android.util.Log;

import java.io.IOException;
import java.util.Vector;

import oms.dataconnection.helper.httpget.subcontent.HttpEntity;
import oms.dataconnection.helper.httpget.subcontent.HttpHeader;

public class DataConnectionSubcontent extends DataHttp{

	public static final String TAG = "DataConnectionSubcontent";

	public HttpEntity content[];

	public DataConnectionSubcontent(String url,String accept,String user_agent){
		super(url,accept,user_agent);
	}
	
	public DataConnectionSubcontent(String url,String accept,String user_agent,String proxy_host,int proxy_port){
		super(url,accept,user_agent,proxy_host,proxy_port);
	}
	
	public void getResponseBody()throws IOException{

		super.getResponseBody();

		String cs = String.valueOf(content_type).toLowerCase();
		if(!cs.startsWith("multipart/")){
			Log.d(TAG, "content-type: "+content_type+", url="+url);
			return;
		}
		int b = cs.indexOf("boundary=");
		// A boundary at index 0 is impossible here, because the string already starts with
		// "multipart/".
		if(b <= 0){
			Log.d(TAG, "boundary not found");
			return;
		}
		// Skips the 9 characters of "boundary=". For example, multipart/related; boundary="ab c";
		// type=x gives ab c, cut at the next ';', trimmed and with quotes removed.
		b += 9;
		cs = content_type.substring(b).split(";")[0].trim().replace("\"", "");
		if(content_encoding != null){
			// the parts are found in the decompressed body (ISO-8859-1 keeps each byte)
			body = getResponseString("ISO-8859-1").getBytes("ISO-8859-1");
			// Cleared so that later decoding treats body as already decompressed.
			content_encoding = null;
		}
		getContentArray(cs);

	}


	protected void getContentArray(String boundary){
		Vector<HttpEntity> vector = new Vector<HttpEntity>();
		int offset=0;
		// Repeats until getContent returns a negative offset, either at the closing "--boundary--"
		// or on a parse failure; parts parsed before a failure are kept.
		while(offset>=0){
			offset = getContent(offset,boundary,vector);
		}
		int size = vector.size();
		if(size > 0){
			this.content = new HttpEntity[size];
			System.arraycopy(vector.toArray(),0,this.content,0,size);
		}else{
			Log.d(TAG, "getContent() return size 0");
		}
	}


	protected int getContent(int offset,String boundary,Vector<HttpEntity> vector){

		// After the first part, skips up to two line-end bytes (the CRLF) that follow the previous
		// part's data.
		if(offset > 0){
			if(offset < body.length && HttpHeader.markCharacter(body[offset])==HttpHeader.LINE_END){
				++offset;
			}
			if(offset < body.length && HttpHeader.markCharacter(body[offset])==HttpHeader.LINE_END){
				++offset;
			}
		}

		byte match[] = ("--"+boundary).getBytes();
		if(HttpEntity.beginwith(body,offset,match)){
			offset += match.length;
			// "--" right after the boundary marks the closing delimiter, so no more parts follow.
			if(HttpEntity.beginwith(body,offset,"--".getBytes())){
				return -1;
			}
			if(offset < body.length && HttpHeader.markCharacter(body[offset])==HttpHeader.LINE_END){
				++offset;
			}
			if(offset < body.length && HttpHeader.markCharacter(body[offset])==HttpHeader.LINE_END){
				++offset;
			}
		}

		HttpHeader header = new HttpHeader();
		// A negative offset from either parse is returned as it is, which stops the loop in
		// getContentArray.
		offset = header.parse(body,offset);
		if(offset>=0){
			HttpEntity et = new HttpEntity();
			offset = et.parse(body,offset,header,boundary);
			if(offset>=0){
				vector.add(et);
			}
		}

		return offset;
	}

}
