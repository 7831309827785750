// Build step: Maven puts no AAR on a class path, so this copies the classes of each AAR's nested
// classes.jar into a class output folder. Arguments: pairs of <folder of AARs> <class folder>.
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Unpacks class files from AAR archives into class folders, reading its arguments as pairs of an
 * AAR folder and a class folder. For each pair, every file listed in the AAR folder is opened as a
 * zip, and its nested classes.jar is read as a stream without extracting it to disk. Each .class
 * entry is then written under its own package path, and a later AAR replaces a same-named class
 * from an earlier one.
 */
public class AarClasses {
    public static void main(String[] args) throws IOException {
        // A trailing unpaired argument is ignored: with three arguments only the first two are
        // used.
        for (int i = 0; i + 1 < args.length; i += 2) {
            Path target = Path.of(args[i + 1]);
            try (Stream<Path> aars = Files.list(Path.of(args[i]))) {
                // Casting the method reference to Iterable allows a plain loop, so an IOException
                // from extract can propagate, which a forEach lambda could not throw.
                for (Path aar : (Iterable<Path>) aars::iterator) {
                    extract(aar, target);
                }
            }
        }
    }

    private static void extract(Path aar, Path target) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            ZipEntry classesJar = zip.getEntry("classes.jar");
            // An archive without a top-level classes.jar is skipped and adds nothing.
            if (classesJar == null) return;
            try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(classesJar))) {
                for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
                    if (entry.isDirectory() || !entry.getName().endsWith(".class")) continue;
                    Path out = target.resolve(entry.getName()).normalize();
                    Files.createDirectories(out.getParent());
                    // The copy reads only the current entry, because the ZipInputStream reports
                    // end of stream at each entry boundary. The cast picks the InputStream
                    // overload of Files.copy.
                    Files.copy((InputStream) jar, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
