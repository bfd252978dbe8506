/*
 * Lets a reader go over the same ByteBuffer more than once: the nested Factory wraps each buffer
 * in a new rewinder, and rewindAndGet hands back that same buffer object with its position reset
 * to 0. Only the position moves; the limit is left where it was, so bytes past a limit set by an
 * earlier reader stay hidden.
 */
package com.bumptech.glide.load.d.b;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferRewinder implements DataRewinder<ByteBuffer> {

    /**
     * This is the caller's own buffer, not a copy, so each rewind also moves the position that the
     * caller sees.
     */
    private final ByteBuffer buffer;

    /**
     * Factory that wraps each ByteBuffer it is given in a new ByteBufferRewinder and reports
     * ByteBuffer as its data class.
     */
    public static class Factory implements DataRewinder.Factory<ByteBuffer> {

        @Override
        public DataRewinder<ByteBuffer> build(final ByteBuffer data) {
            return new ByteBufferRewinder(data);
        }

        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }
    }

    public ByteBufferRewinder(final ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Goes through rewind(), so every caller gets the buffer rewound to position 0, even after an
     * earlier read advanced it.
     */
    @Override
    public ByteBuffer rewindAndGet() {
        return this.rewind();
    }

    /**
     * Nothing to release here: the rewinder only holds a reference to the buffer.
     */
    @Override
    public void cleanup() {
    }

    // Rewinds the buffer to its start before handing it out.
    public ByteBuffer rewind() {
        ((Buffer) buffer).position(0);
        return buffer;
    }
}
