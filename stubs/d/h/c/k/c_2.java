// Stand-in for the HTTP library's download listener (obfuscated name, not on Maven Central).
package d.h.c.k;

import java.io.File;

public interface c_2 {

    /** Progress in percent. */
    void a(File file, int progress);

    /** The file is complete. */
    void a(File file);

    /** The download failed. */
    void a(File file, Exception e);

    /** The download starts. */
    void b(File file);

    /** The download ended, either way. */
    void c(File file);
}
