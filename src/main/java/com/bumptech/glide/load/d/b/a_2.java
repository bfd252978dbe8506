package com.bumptech.glide.load.d.b;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class a_2 implements DataRewinder<ByteBuffer> {

    private final ByteBuffer a;

    /**
     * Factory that wraps each ByteBuffer it is given in a new a_2 and reports ByteBuffer as its
     * data class.
     */
    public static class a_3 implements DataRewinder.Factory<ByteBuffer> {

        @Override
        public DataRewinder<ByteBuffer> build(final ByteBuffer data) {
            return new a_2(data);
        }

        @Override
        public Class<ByteBuffer> getDataClass() {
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
    public ByteBuffer rewindAndGet() {
        return this.c();
    }

    @Override
    public void cleanup() {
    }

    // Rewinds the buffer to its start before handing it out.
    public ByteBuffer c() {
        ((Buffer) a).position(0);
        return a;
    }
}
