/*
 * Collects text pieces into a buffer and serves the joined text to c as a UTF-8 byte stream with
 * its matching byte length.
 */
package com.mob.tools.b;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class m_2 extends c {
    private StringBuilder a = new StringBuilder();

    /**
     * Appends without a separator and returns this so calls can be chained.
     */
    public m_2 a(String body) {
        a.append(body);
        return this;
    }

    @Override
    protected InputStream a() {
        try {
            byte[] b = a.toString().getBytes("utf-8");
            return new ByteArrayInputStream(b);
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    @Override
    protected long b() {
        try {
            // Counts encoded bytes, not characters, so the length matches what a() streams; one
            // two-byte character gives 2.
            return a.toString().getBytes("utf-8").length;
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    @Override
    public String toString() {
        return a.toString();
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T {
        throw (T)t;
    }
}
