/*
 * Static helpers for streams: one closes a stream without raising IOException, and one copies one
 * stream into another in 1024-byte chunks and closes both afterwards.
 */
package com.torvalin.nipg.headmouse.android;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class StreamUtils
{

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private StreamUtils()
    {
        throw new UnsupportedOperationException("not intended for instantiation");
    }

    static void closeQuietly(Closeable closeable)
    {
        // A null argument is ignored, and an IOException from close is swallowed.
        if(closeable != null)
            try
            {
                closeable.close();
            }
            catch(IOException ioexception) { }
    }

    static void copyStream(InputStream inputStream, OutputStream outputStream)
        throws IOException
    {
        int bytesRead;
        try
        {
            if(inputStream == null)
                throw new IllegalArgumentException("input can't be null");
            if(outputStream == null)
                throw new IllegalArgumentException("output can't be null");
            byte buffer[] = new byte[BUFFER_SIZE];
            do
            {
                bytesRead = inputStream.read(buffer);
                if(bytesRead == -1)
                    break;
                outputStream.write(buffer, 0, bytesRead);
            } while(true);
        }
        finally
        {
            // Both streams are closed even when a copy step or an argument check throws, so a null
            // input with a non-null output still closes the output.
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }

    private static final int BUFFER_SIZE = 1024;
}
