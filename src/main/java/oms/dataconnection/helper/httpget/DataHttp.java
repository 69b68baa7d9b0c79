/*
 * Runs one HTTP GET with HttpURLConnection, directly or through an HTTP proxy. connect() opens the
 * connection, sets the request headers and requires status 200. On 200 it copies the type, length
 * and encoding headers into fields and reads the raw body into body, then disconnects.
 * getResponseString later turns body into text: it inflates gzip or deflate according to
 * content_encoding and uses the charset from content_type. Subclasses can override getResponseBody
 * and the progress hook onDataReceived.
 */
package oms.dataconnection.helper.httpget;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class DataHttp implements DataConnection {


	public static final String TAG="DataHttp";
	public static final String CMWAP_PROXY_HOST="10.0.0.172";
	public static final int CMWAP_PROXY_PORT=80;
	
	/**
	 * Both timeouts are in milliseconds.
	 */
	public static final int TIMEOUT_CONNECT=30000;//30s
	public static final int TIMEOUT_READ=90000;//90s
	
	public String url;
	protected String accept,user_agent;
	
	protected HttpURLConnection connection;
	/**
	 * Set only through setResult and read through getResult; connect does not change it.
	 */
	protected int result=0;

	public String content_type;
	public int content_length;
	public String content_encoding;
	public byte body[];
	
	protected String proxy_host;
	protected int proxy_port;
	
	public DataHttp(String url,String accept,String user_agent,String proxy, int proxy_port)
	{
		this(url, accept, user_agent);
		proxy_host=proxy;
		this.proxy_port=proxy_port;
	}
			
	public DataHttp(String url,String accept,String user_agent)
	{
		this.url=url;
		this.accept=accept;
		this.user_agent=user_agent;
	}
	
	/**
	 * http connection
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public final void connect()throws MalformedURLException, IOException{
		URL _url = new URL(url);
		if(proxy_host != null && proxy_host.length()> 0){
			// A port of zero or less falls back to 80.
			if(proxy_port<=0){
				proxy_port = 80;
			}
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy_host, proxy_port));
			connection = (HttpURLConnection)_url.openConnection(proxy);
		}else{
			connection = (HttpURLConnection)_url.openConnection();
		}
		if(connection == null){
			throw new IOException("URLConnection instance is null");
		}
		Log.d(TAG, "Open connection");
		connection.setConnectTimeout(TIMEOUT_CONNECT);
		connection.setReadTimeout(TIMEOUT_READ);

		setRequestHeader();

		connection.connect();

		try {
			int response = connection.getResponseCode();
			// A code of zero or less, which getResponseCode gives for a reply that is not valid
			// HTTP, raises IOException. Any code other than 200, such as 206 or 304, raises
			// FileNotFoundException.
			if(response > 0)
			{
				switch(response){
				case HttpURLConnection.HTTP_OK:{
					getResponseHeader();
					getResponseBody();
					break;
				}
				default:{
					throw new FileNotFoundException();
				}
				}
			}else{
				throw new IOException();
			}
		} finally {
			// Disconnects even when reading the body fails, so the body must be fully read inside
			// connect.
			connection.disconnect();
		}
	}
	
	public void setRequestHeader(){
		if(connection != null){
			if(accept != null){
				connection.setRequestProperty("Accept", accept);
			}
			if(user_agent != null){
				connection.setRequestProperty("User-Agent", user_agent);
			}
			// Because the header is set explicitly, body may hold compressed bytes;
			// getResponseInputStream inflates them using content_encoding.
			connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
		}

	}

	public void getResponseHeader(){
		this.content_type = connection.getContentType();
		// getContentLength returns -1 when the length is unknown, which selects the read-until-end
		// branch in getResponseBody.
		this.content_length = connection.getContentLength();
		this.content_encoding = connection.getContentEncoding();
	}
	
	public void getResponseBody()
	throws IOException{
		InputStream is = null;
		if(content_length > 0){
			is = new BufferedInputStream(connection.getInputStream(),content_length);
		}else{
			is=new BufferedInputStream(connection.getInputStream());
		}

		// Known length: reads into an array of that size. If the stream ends early, the array is
		// cut to what arrived; for example, a declared 1000 bytes with the stream ending at 600
		// gives a 600-byte body.
		if(content_length > 0){
			byte mb[] = new byte[content_length];
			int offset = 0;
			while(offset<content_length){
				int len = is.read(mb,offset,content_length-offset);
				if(len < 0){
					byte ab[] = new byte[offset];
					System.arraycopy(mb,0,ab,0,offset);
					mb = ab;
					break;
				}
				offset += len;
				onDataReceived(len,offset,content_length);
			}
			this.body = mb;
		}else{
			// Unknown length: reads 2048-byte chunks into a growing buffer until end of stream,
			// and reports progress with total -1.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte mb[] = new byte[2048];

			int len=is.read(mb);
			while(len>=0){
				if(len>0){
					baos.write(mb,0,len);
				}
				onDataReceived(len,baos.size(),-1);
				len=is.read(mb);
			}
			this.body = baos.toByteArray();
			if(baos != null){
				baos.close();
			}
		}
		if(is != null){
			is.close();
		}
	}

	/**
	 * Progress hook called after each read: count is the bytes just read, length the bytes
	 * received so far, and total the declared length or -1.
	 */
	protected void onDataReceived(int count,int length,int total)
	{
	}

	public int getResult(){
		return result;
	}

	public void setResult(int result)
	{
		this.result=result;
	}
	

	@Override
	public void finalize(){
		// Disconnects any connection still referenced when the object is collected; connect leaves
		// the field set after its own disconnect.
		if(connection != null){
			Log.d(TAG, "Close connection");
			connection.disconnect();
			connection = null;
		}
	}

	public String getResponseString()
	{
		String charset = null;
		if(content_type != null)
		{
			// Takes all text after "charset=" to the end of the header, so text/html;
			// charset=UTF-8 gives UTF-8.
			int i=content_type.indexOf("charset=");
			if(i>=0)
			{
				i+=8;
				charset=content_type.substring(i);
			}
		}
		return getResponseString(charset);
	}

	/**
	 * Returns an inflating stream over body for gzip or deflate. It returns null when body or the
	 * encoding is null, when the encoding is anything else, or when the gzip header cannot be
	 * read.
	 */
	public InputStream getResponseInputStream(String charset){
		InputStream is = null;
		if(body != null && content_encoding != null){
			try{
				if(content_encoding.equalsIgnoreCase("gzip")){
					is = new GZIPInputStream(new ByteArrayInputStream(body));
				}else if(content_encoding.equalsIgnoreCase("deflate")){
					is = new InflaterInputStream(new ByteArrayInputStream(body));
				}
			}catch(IOException ex){
				ex.printStackTrace();
			}
		}
		
		return is;
	}
	
	public String getResponseString(String charset)
	{
		String s=null;
		if(body != null)
		{
			InputStream is=null;
			// Falls back to the raw bytes when there is nothing to decompress.
			byte body_tmp[] = body;
			is = getResponseInputStream(charset);
			if(is != null){
				// Starts the buffer at four times the compressed size as a guess at the inflated
				// size.
				ByteArrayOutputStream bos = new ByteArrayOutputStream(body.length << 2);
				byte buf[] = new byte[4096];
				int len = 0;
				try{
					len = is.read(buf);
					while(len>=0){
						if(len>0){
							bos.write(buf,0,len);
						}
						len=is.read(buf);
					}
				}catch(IOException ex){
					ex.printStackTrace();
				}
				try{
					bos.flush();
				}catch(IOException ex){
					ex.printStackTrace();
				}
				body_tmp = bos.toByteArray();
			}
			if(charset != null){
				try
				{
					s=new String(body_tmp,charset);
				}
				catch(UnsupportedEncodingException ex)
				{
					ex.printStackTrace();
				}
			}
			// A null or unsupported charset falls back to the platform default.
			if(s==null)
			{
				s=new String(body_tmp);
			}
		}
		return s;
	}
	
}
