/*
 * Holds one part of a multipart body: its Content-Type, its Content-Id and its data bytes. parse
 * finds where the data ends, either from Content-Length or by searching for CRLF plus
 * "--boundary", and returns the offset just past the data. match and beginwith are byte-array
 * search helpers shared with the part splitter.
 */
package oms.dataconnection.helper.httpget.subcontent;

public class HttpEntity {

	public String type;
	public String id;
	public byte data[];

	public int parse(byte body[],int offset,HttpHeader header,String boundary){
		type = header.getHeader("Content-Type");
		id = header.getHeader("Content-Id");
		int len=-1;
		String s = header.getHeader("Content-Length");
		if(s != null){
			try{
				len = Integer.parseInt(s);
			}catch(Exception ex){
				// invalid length is treated as unknown
			}
		}

		int pos=-1;
		// With a length, for example offset 100 and Content-Length 50, the data ends at 150
		// whatever bytes follow.
		if(len > 0){
			pos = offset+len;
		}else{
			byte match[] = ("\r\n--"+boundary).getBytes();
			pos =match(body,offset,match);
			if(pos>=0){
				len = pos-offset;
			}
		}
		if(pos<0 || pos > body.length){
			return -1;
		}

		s = header.getHeader("Content-Transfer-Encoding");
		// Only a missing or "binary" transfer encoding is accepted; any other value rejects the
		// part.
		if(s != null && s.compareToIgnoreCase("binary") != 0){
			return -1;
		}

		if(len > 0){
			data = new byte[len];
			System.arraycopy(body,offset,data,0,len);
		}

		// A zero-length part leaves data null but still returns a valid offset.
		if(len >= 0){
			pos = offset + len;
		}
		return pos;
	}

	public static int match(byte src[],int offset,byte match[]){
		int slen=src.length;
		int len=match.length;

		// eos is one past the last start position where match still fits inside src.
		int eos = slen-len+1;
		int i=offset;
		while(i<eos){
			int j=0;
			for(int k=i;j<len && src[k] == match[j];++j,++k);
			if(j==len){
				return i;
			}
			++i;
		}

		return -1;
	}

	public static boolean beginwith(byte src[],int offset, byte match[]){
		int len = src.length-offset;
		int mlen= match.length;
		// Returns false when fewer bytes remain after offset than the match is long.
		if(len>=mlen){
			len=mlen;
			for(int i=0;i<len;++i){
				if(match[i] != src[i+offset]){
					return false;
				}
			}
			return true;
		}
		return false;
	}

}
