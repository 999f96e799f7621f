package com.seldazo.bounty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.seldazo.standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** GlitchBounty from the build's classes, enabled in the stand-in server, driven by console lines. */
final class StandIn {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final StandInServer server;
    final Path folder;

    StandIn(Path folder, boolean vault) throws Exception {
        this.folder = folder;
        server = new StandInServer(folder.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
        // Loads from target/classes, so the plugin must be compiled before the tests run.
        server.load(new File("target/classes"), vault);
    }

    StandIn(Path folder) throws Exception {
        this(folder, true);
    }

    /** Runs the lines and returns what was printed since the last call, the start included. */
    String run(String... lines) {
        for (String line : lines) server.run(line);
        String printed = output.toString(StandardCharsets.UTF_8);
        // Cleared so the next call returns only its own output.
        output.reset();
        return printed;
    }

    /** Changes one setting in the data folder's config.yml; /bounty reload reads it. */
    void setting(String key, String value) throws IOException {
        Path config = dataFolder().resolve("config.yml");
        // Only a line that starts with the key is replaced; indented keys under a section are not
        // matched.
        Files.writeString(config, Files.readString(config).replaceAll("(?m)^" + key + ":.*$", key + ": " + value));
    }

    static void assertHas(String printed, String... parts) {
        for (String part : parts) assertTrue(printed.contains(part), () -> "no \"" + part + "\" in:\n" + printed);
    }

    Path dataFolder() {
        return folder.resolve("plugins/GlitchBounty");
    }

    /** The first column of the first row of a query on bounties.db. */
    String query(String sql) throws SQLException {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dataFolder().resolve("bounties.db"));
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            // null when there is no row or the first column is SQL NULL, as SUM over no rows
            // gives.
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
