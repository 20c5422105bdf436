/*
 * Tests a TokenReader over a ReaderSource that reads a temporary file written in ISO-8859-1. The
 * first test covers lines, the running checksum and the end of the stream, and the second shows
 * that a closed source reads as the end of the stream.
 */
package de.quanelia.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The bytes of a scene file as AniReader reads them: a TokenReader over a ReaderSource.
 */
public class TokenReaderTest {

	private static ReaderSource source(String text) throws Exception {
		// The temporary file is deleted when the JVM exits.
		File file = File.createTempFile("tokens", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return new ReaderSource(file.toURI().toURL(), null);
	}

	@Test
	public void theEndOfTheStreamIsNeitherALineNorPartOfTheChecksum() throws Exception {
		TokenReader reader = new TokenReader(source("ab\n<cs>"), false);
		assertEquals("ab", reader.readLine());
		// A last line with no newline is still returned.
		assertEquals("<cs>", reader.readLine());
		// signed bytes, subtracted and added in turn, the first subtracted
		assertEquals(-'a' + 'b' - '\n' + '<' - 'c' + 's' - '>', reader.getChecksum());
		// Past the end, readLine and readFully(2) both throw IOException rather than returning
		// null or a short result.
		assertThrows(IOException.class, () -> reader.readLine());
		assertThrows(IOException.class, () -> reader.readFully(2));
	}

	@Test
	public void aClosedSourceReadsAsTheEndOfTheStream() throws Exception {
		ReaderSource source = source("x");
		assertEquals('x', source.read());
		assertEquals(-1, source.read());
		source.close();
		// After close the array read gives -1 rather than throwing.
		assertEquals(-1, source.read(new byte[1], 0, 1));
	}
}
