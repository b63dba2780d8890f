/*
 * Holds a static helper that pumps bytes from an input stream to an output stream until the end of
 * the stream.
 */
package com.talvofen.foscamalarm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	// copies the whole stream, e.g. a camera answer or snapshot into a file
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		byte[] bytes = new byte[1024];
		int count;
		// Each chunk writes just count bytes, so a short last read adds no stale bytes; an empty
		// stream writes nothing, and both streams stay open.
		while ((count = is.read(bytes)) != -1) {
			os.write(bytes, 0, count);
		}
	}
}
