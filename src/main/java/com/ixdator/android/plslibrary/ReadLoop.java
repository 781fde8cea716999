package com.ixdator.android.plslibrary;

import b.c.a.a;
import b.c.b.b_2;
import b.c.b.c$b;

import java.io.InputStream;

// Reads the next chunk into the buffer and returns the byte count (-1 at end of stream).
final class ReadLoop extends b_2 implements a {
    final c$b count;
    final InputStream stream;
    final byte[] buffer;

    ReadLoop( c$b count, InputStream stream, byte[] buffer ) {
        super(0);
        this.count = count;
        this.stream = stream;
        this.buffer = buffer;
    }

    /**
     * Stores the read count in count.a as well as returning it, so the loop body can write that
     * many bytes. A null stream throws NullPointerException.
     */
    @Override
    public final Object a() {
        try {
            if( stream == null ) {
                throw new NullPointerException();
            }
            count.a = stream.read( buffer );
            return count.a;
        } catch( final Throwable throwable ) {
            // The original exception, such as IOException, reaches copyUriToFile's catch without
            // being wrapped.
            throw sneakyThrow( throwable );
        }
    }

    // Rethrows checked exceptions from read() unchanged.
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneakyThrow( final Throwable thrown ) throws T {
        // The cast is erased, so any Throwable passes through without a checked declaration. This
        // method never returns normally.
        throw (T) thrown;
    }
}
