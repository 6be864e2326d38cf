/*
 * Builds an HTTP request entity from a subclass's input stream and total length, skipping a stored
 * starting offset first when one is set.
 */
package com.mob.tools.b;

import java.io.InputStream;

import org.apache.http.entity.InputStreamEntity;

public abstract class c {
    private long a;
    private j b;

    protected abstract InputStream a();

    public void a(long offset) {
        this.a = offset;
    }

    public void a(j listener) {
        this.b = listener;
    }

    protected abstract long b();

    public InputStreamEntity c() {
        a_2 stream = new a_2(a());
        stream.a(b);
        // resume from the stored offset
        if (a > 0) {
            stream.skip(a);
        }
        // The declared length leaves out the skipped bytes: a total of 100 with offset 40 declares
        // 60.
        long len = b() - a;
        InputStreamEntity entity = new InputStreamEntity(stream, len);
        return entity;
    }
}
