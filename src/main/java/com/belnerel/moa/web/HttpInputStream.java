/*
 * Wraps a stream and counts in curSize the bytes actually delivered. End of stream (-1) and
 * zero-length reads add nothing.
 */
package com.belnerel.moa.web;

import java.io.IOException;
import java.io.InputStream;

/**
 * 统计已读取字节数的数据流
 */
public class HttpInputStream extends InputStream {

    protected InputStream inputstream;

    public int curSize = 0;

    public HttpInputStream(InputStream in) {
        inputstream = in;
    }

    @Override
    public int read() throws IOException {
        int b = inputstream.read();
        if (b != -1)
            curSize++;
        return b;
    }

    @Override
    public int read(byte b[]) throws IOException {
        // Delegates to the three-argument read, so each byte is counted once.
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte b[], int off, int len) throws IOException {
        int n = inputstream.read(b, off, len);
        if (n > 0)
            curSize += n;
        return n;
    }
}
