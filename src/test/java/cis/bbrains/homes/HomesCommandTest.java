/*
 * Checks /homes with its subcommands and tab completion, and how the op, console and full-access
 * settings of config.yml decide who may run each command. Each test starts a fresh Server in its
 * own temporary folder with the edit pairs it needs. It then compares the printed lines, either
 * exactly or by their start and end.
 */
package cis.bbrains.homes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /homes, its completion, and the permission rules that every command rests on. */
class HomesCommandTest {
    private static final String NO = "[Homes] You do not have permission\n";
    /**
     * Commands a player types, with the arguments they need; the loops below expect each one to be
     * refused in the same way.
     */
    private static final String[] PLAYER_COMMANDS = { "sethome", "home", "delhome base", "homeslist", "homeinvite base Bob",
            "deluserhome base Bob", "homeinfo base" };
    @TempDir
    Path dir;

    @Test
    void homesGivesItsTextHelpInfoDebugAndReloads() throws Exception {
        Server server = new Server(dir);
        assertEquals("[console] [Homes] Set named homes, teleport to them and share them with other players. /homes help "
                + "lists the commands.\n", server.run("console homes"));
        String help = server.run("console homes help");
        assertTrue(help.startsWith("[console] ------- Homes -------\n[console] /homes help - the commands you may use\n"));
        assertTrue(help.endsWith("[console] /homeinfo <home> - about a home\n"), help);
        assertEquals("[console] ------- Homes -------\n[console] Homes lets players set named homes and teleport to them,\n"
                + "[console] invite other players to share a home, and lets admins manage them.\n", server.run("console homes info"));
        // The Server line shows Bukkit.getBukkitVersion(), while OS and Java come from system
        // properties.
        assertEquals("[console] OS: " + System.getProperty("os.name") + "(" + System.getProperty("os.arch") + ")\n"
                + "[console] Java: " + System.getProperty("java.runtime.version") + "\n"
                + "[console] Server: 1.16.5-R0.1-SNAPSHOT\n", server.run("console homes debug"));
        // Subcommands match case-sensitively, so Help is refused.
        assertEquals("[console] [Homes] Incorrect argument: Help\n", server.run("console homes Help"));
        // The reload answer and the messages after it come from the newly chosen language.
        assertTrue(server.reload("lang: en", "lang: ru").endsWith("[console] [Homes] Плагин перезагружен\n"));
        assertEquals("[console] [Homes] Эту команду может использовать только игрок\n", server.run("console sethome"));
        // An unknown language fails on messages.yml, and this error comes in English even after
        // Russian was loaded.
        assertEquals("[console] [Homes] The plugin cannot work. There was a problem when getting configs: messages.yml\n",
                server.reload("lang: ru", "lang: xx"));
    }

    @Test
    void helpAndCompletionListOnlyWhatTheSenderMayUse() throws Exception {
        Server server = new Server(dir, "op: false", "op: true");
        server.run("perm Bob bbrains.homes.cmd.help", "perm Bob bbrains.homes.cmd.homeaccept");
        // Help lists only the lines whose nodes Bob holds.
        assertEquals("[Bob] ------- Homes -------\n[Bob] /homes help - the commands you may use\n"
                + "[Bob] /homeaccept <player> <name> - accept an invite under a name of yours\n", server.run("Bob homes help"));
        assertEquals("[Bob] help\n", server.run("tab Bob homes"));
        // Nothing is completed past the subcommand.
        assertEquals("[Bob] \n", server.run("tab Bob homes help x"));
        // The console gets all five subcommands; the typed h does not narrow the list.
        assertEquals("[console] help info reload debug update\n", server.run("tab console homes h"));
    }

    @Test
    void opModeGrantsOperatorsAndNodesAndTheConsoleSettingRulesTheConsole() throws Exception {
        // With op mode on and the console setting off, the console loses even /homes.
        Server server = new Server(dir, "op: false", "op: true", "console: true", "console: false");
        assertEquals("[console] " + NO, server.run("console homes"));
        assertEquals("[Carol] " + NO, server.run("Carol homes"));
        for (String command : PLAYER_COMMANDS) assertEquals("[Carol] " + NO, server.run("Carol " + command));
        server.run("op Alice", "perm Bob bbrains.homes.cmd.sethome", "perm Dave bbrains.homes.*", "perm Eve *");
        // Op, the single node, the plug-in wildcard and the bare * each allow sethome.
        for (String player : new String[] { "Alice", "Bob", "Dave", "Eve" })
            assertTrue(server.run(player + " sethome").endsWith("[Homes] Home created\n"), player);
        // A node covers only its own command.
        assertEquals("[Bob] " + NO, server.run("Bob home"));
    }

    @Test
    void withoutFullAccessPlayersHaveNoCommandAndPlayerCommandsRefuseTheConsole() throws Exception {
        Server server = new Server(dir, "full-access: true", "full-access: false");
        // With full access off, the start warns that players have no command.
        assertTrue(server.started.startsWith("[console] [Homes] Permissions are off: players may use no command\n"));
        for (String command : PLAYER_COMMANDS) assertEquals("[Alice] " + NO, server.run("Alice " + command));
        // The console is refused these with the player-only message, not the permission one.
        for (String command : new String[] { "homeaccept Bob ab", "homedeny Bob", "homeonline base" })
            assertEquals("[console] [Homes] Only a player can use this command\n", server.run("console " + command));
        for (String command : PLAYER_COMMANDS)
            assertEquals("[console] [Homes] Only a player can use this command\n", server.run("console " + command));
    }
}
