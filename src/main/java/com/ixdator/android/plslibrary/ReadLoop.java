package com.ixdator.android.plslibrary;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import java.io.InputStream;

// Reads the next chunk into the buffer and returns the byte count (-1 at end of stream).
final class ReadLoop extends Lambda implements Function0 {
    final Ref.IntRef count;
    final InputStream stream;
    final byte[] buffer;

    ReadLoop( Ref.IntRef count, InputStream stream, byte[] buffer ) {
        super(0);
        this.count = count;
        this.stream = stream;
        this.buffer = buffer;
    }

    /**
     * Stores the read count in count.element as well as returning it, so the loop body can write
     * that many bytes. A null stream throws NullPointerException.
     */
    @Override
    public final Object invoke() {
        try {
            if( stream == null ) {
                throw new NullPointerException();
            }
            count.element = stream.read( buffer );
            return count.element;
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
