/*
 * Wraps a stream so that skip goes on until the full count is skipped or the stream ends, which
 * ImageDownloader relies on when decoding a bitmap.
 */
package com.telsator.digimagkiosk.sharedlibrary.imagedownload;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class FullySkippingInputStream extends FilterInputStream
{
	public FullySkippingInputStream(InputStream in)
	{
		super(in);
	}
	
	@Override
	public final long skip(long bytesToSkip) throws IOException
	{
		long totalSkipped = 0;
		long skipped = 0;
		
		while (totalSkipped < bytesToSkip) {
			skipped = in.skip(bytesToSkip - totalSkipped);
			// When the inner skip makes no progress, one byte is read to tell a stall from the end
			// of the stream; for example, skipping 10 with 3 bytes left returns 3.
			if (skipped == 0L) {
				int read = read();
				if (read < 0) {
					break;
				}
				skipped = 1L;
			}
			totalSkipped += skipped;
		}
		return totalSkipped;
	}
}
