package uk.co.norrotec.io;

import java.io.File;
import java.nio.file.Files;

/**
 * Test helper: a pair of linked pseudo-terminals made by socat; bytes written to one end are
 * read at the other.
 */
public class PtyPair implements AutoCloseable {
    public final String a;
    public final String b;
    private final Process socat;

    public PtyPair() throws Exception {
        File dir = Files.createTempDirectory("pty").toFile();
        a = dir + "/ttyA";
        b = dir + "/ttyB";
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + a,
                "pty,raw,echo=0,link=" + b).redirectErrorStream(true).start();
        for (int i = 0; i < 100 && !(new File(a).exists() && new File(b).exists()); i++)
            Thread.sleep(50);
    }

    @Override
    public void close() throws Exception {
        socat.destroy();
        socat.waitFor();
    }
}
