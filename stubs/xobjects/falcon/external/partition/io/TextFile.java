/*
 * Part of the stand-in for the Falcon library's writers, which no registry serves.
 */
package xobjects.falcon.external.partition.io;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Replaces a file with the text the writers built.
 */
class TextFile {
	static void replace(String path, CharSequence text) {
		try {
			Files.write(Paths.get(path), text.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot write " + path, e);
		}
	}
}
