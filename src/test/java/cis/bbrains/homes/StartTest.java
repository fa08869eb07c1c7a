/*
 * Checks start-up of the plug-in from target/classes: the console greeting, and the bundled
 * config.yml and three message files copied unchanged into its folder. It also runs first commands
 * and shows how the permissions setting depends on Vault giving a provider and a group.
 */
package cis.bbrains.homes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path dir;

    @Test
    void enablesWithItsFilesAndRunsCommands() throws Exception {
        Server server = new Server(dir);
        assertTrue(server.started.contains("[console] [Homes] Version: 1.0\n[console] [Homes] Authors: BBrains\n"
                + "[console] [Homes] URL: https://example.org/homes\n"), server.started);
        // The copy on disk must equal the bundled resource character for character.
        assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), server.file("config.yml"));
        for (String lang : new String[] { "en", "ua", "ru" })
            assertEquals(Files.readString(Path.of("src/main/resources/messages/" + lang + ".yml")),
                    server.file("messages/" + lang + ".yml"));
        assertTrue(server.run("console homes").startsWith("[console] [Homes] Set named homes"));
        assertTrue(server.run("Alice sethome base").contains("[Alice] [Homes] Home created"));
        assertEquals("[Alice] Own homes: base\n[Alice] Shared homes: none\n", server.run("Alice homeslist"));
        assertTrue(server.file("users/alice.yml").startsWith("base:\n  owner: Alice\n  status: false\n  world: world\n"));
    }

    @Test
    void permissionsWithoutVaultDisableThePlugin() throws Exception {
        // The false argument starts Server without Vault while permissions are on.
        Server server = new Server(dir, false, "permissions: false", "permissions: true");
        assertTrue(server.started.contains("[console] [Homes] Vault is not found\n[console] [Homes] The plugin is disabled"));
        // The missing Version line shows that start-up stops before the greeting.
        assertFalse(server.started.contains("Version"));
        // Commands still answer, but only with the disabled message.
        assertTrue(server.run("Alice sethome").contains("The plugin is disabled"));
    }

    @Test
    void vaultGivesThePlayersGroupAndItsLimit() throws Exception {
        // The second pair adds a vip limit of 1 beside default: 3, and each player's group comes
        // from Vault.getGroup.
        Server server = new Server(dir, "permissions: false", "permissions: true", "default: 3", "default: 3\n  vip: 1");
        server.run("perm Alice bbrains.homes.cmd.sethome", "perm Bob bbrains.homes.cmd.sethome", "group Alice vip");
        assertTrue(server.run("Alice sethome a", "Alice sethome b")
                .endsWith("[Alice] [Homes] Home created\n[Alice] [Homes] The limit is reached: 1/1\n"));
        String bob = server.run("group Bob guest", "Bob sethome a");
        // A group missing from the limits falls back to default, with a notice.
        assertTrue(bob.contains("[Bob] [Homes] Your group has no limit of its own, the default one applies\n"
                + "[Bob] [Homes] Home created"), bob);
    }
}
