/*
 * Wraps a stream and stops returning data once size bytes have been read, tracking the running
 * total in curSize. After that both read forms report end of stream.
 */
package com.belnerel.moa.web;

import java.io.IOException;
import java.io.InputStream;

/**
 * 限制最多读取size个字节的数据流
 */
public class PreGZIPInputStream extends InputStream {

    private InputStream inputstream;

    public long size;

    public long curSize;

    public PreGZIPInputStream(InputStream in, long size) {
        inputstream = in;
        this.size = size;
        curSize = 0;
    }

    @Override
    public int read() throws IOException {
        int b;
        if (size <= curSize)
            b = -1;
        else {
            //从返回的数据流中读一个字节byte
            b = inputstream.read();
            if (b == -1)
                curSize = size;
            else
                ++curSize;
        }
        return b;
    }

    @Override
    public int read(byte b[]) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte b[], int off, int len) throws IOException {
        int n;
        if (size <= curSize)
            n = -1;
        else {
            // Caps the request at the remaining budget: size 100, curSize 90 and len 50 read at
            // most 10 bytes.
            if (size - curSize < len)
                len = (int) (size - curSize);
            n = inputstream.read(b, off, len);
            if (n > 0)
                curSize += n;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long l = inputstream.skip(n);
        if (l > 0L)
            curSize += (int) l;
        return l;
    }
}
