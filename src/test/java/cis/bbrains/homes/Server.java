package cis.bbrains.homes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.StandInServer;

/**
 * The stand-in server in a temporary folder, with the plug-in from target/classes; edits, given in pairs, change the
 * bundled config.yml before the start.
 */
class Server {
    final Path folder;
    final String started;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final StandInServer server;

    Server(Path folder, boolean vault, String... edits) throws Exception {
        this.folder = folder.resolve("plugins/Homes");
        if (edits.length > 0) {
            String config = Files.readString(Path.of("src/main/resources/config.yml"));
            for (int i = 0; i < edits.length; i += 2) config = config.replace(edits[i], edits[i + 1]);
            Files.createDirectories(this.folder);
            Files.writeString(this.folder.resolve("config.yml"), config);
        }
        server = new StandInServer(folder.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8), vault);
        server.load(new File("target/classes"));
        started = run();
    }

    Server(Path folder, String... edits) throws Exception {
        this(folder, true, edits);
    }

    /** Carries out the lines and gives what they printed. */
    String run(String... lines) {
        for (String line : lines) server.line(line);
        String printed = out.toString(StandardCharsets.UTF_8);
        out.reset();
        return printed;
    }

    String file(String name) throws Exception {
        return Files.readString(folder.resolve(name));
    }

    /** Changes config.yml as the edit pair says and gives what /homes reload printed. */
    String reload(String from, String to) throws Exception {
        Files.writeString(folder.resolve("config.yml"), file("config.yml").replace(from, to));
        return run("console homes reload");
    }
}
