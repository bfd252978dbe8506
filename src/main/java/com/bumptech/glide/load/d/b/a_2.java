package com.bumptech.glide.load.d.b;

import com.bumptech.glide.load.a.d_2;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class a_2 implements d_2 {

    private final ByteBuffer a;

    /**
     * Factory that wraps each ByteBuffer it is given in a new a_2 and reports ByteBuffer as its
     * data class.
     */
    public static class a_3 implements d_2.a_2<ByteBuffer> {

        @Override
        public d_2<ByteBuffer> a(final ByteBuffer data) {
            return new a_2(data);
        }

        @Override
        public Class<ByteBuffer> a() {
            return ByteBuffer.class;
        }
    }

    public a_2(final ByteBuffer buffer) {
        this.a = buffer;
    }

    /**
     * Goes through c(), so every caller gets the buffer rewound to position 0, even after an
     * earlier read advanced it.
     */
    @Override
    public Object a() {
        return this.c();
    }

    @Override
    public void b() {
    }

    // Rewinds the buffer to its start before handing it out.
    public ByteBuffer c() {
        ((Buffer) a).position(0);
        return a;
    }
}
