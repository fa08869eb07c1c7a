/*
 * Drives the player commands of the homes plug-in through Server, one typed line at a time, and
 * compares the exact lines each player is sent and the YAML left under users/. Each test starts in
 * its own empty temporary folder. Edit pairs given to Server or reload change config.yml, either
 * before the start or before a /homes reload. shared() builds the common case: one home linked to
 * a second player by invite and accept. Each test's later lines depend on the state its earlier
 * ones left.
 */
package cis.bbrains.homes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The players' commands, each as typed on the stand-in server. */
class HomeCommandsTest {
    /**
     * An edit pair for Server: replacing op: false by op: true turns on the mode in which players
     * need op or a permission node, as the refusals to Carol below show.
     */
    private static final String OP_MODE = "op: false", OP_ON = "op: true";
    @TempDir
    Path dir;

    /** Alice (op) has her home "base" at nether 1 2 3, shared with Bob (op) as "ab". */
    private Server shared(String... edits) throws Exception {
        Server server = new Server(dir, edits);
        // Both players are opped first so this setup still works when the edits turn that mode on;
        // Bob accepts under his own name ab, not the owner's base.
        server.run("op Alice", "op Bob", "tp Alice nether 1 2 3", "Alice sethome base", "Alice homeinvite base Bob",
                "Bob homeaccept Alice ab");
        return server;
    }

    @Test
    void sethomeStoresTheSpotAndRefusesTakenFullAndForbiddenNames() throws Exception {
        Server server = new Server(dir);
        server.run("tp Alice nether 1.5 70 -3", "Alice sethome Base");
        // Base is saved as base in alice.yml, so home names and file names are lower-cased; 70 is
        // written as 70.0, and status starts false.
        assertEquals("base:\n  owner: Alice\n  status: false\n  world: nether\n  x: 1.5\n  y: 70.0\n  z: -3.0\n  yaw: 0.0\n"
                + "  pitch: 0.0\n", server.file("users/alice.yml"));
        assertEquals("[Alice] [Homes] A home with this name already exists\n", server.run("Alice sethome base"));
        assertEquals("[Alice] [Homes] Forbidden characters in: a/b\n", server.run("Alice sethome a/b"));
        // The sethome without a name also makes a home, so base, it and c fill the default limit
        // of three and d is refused.
        server.run("Alice sethome", "Alice sethome c");
        assertEquals("[Alice] [Homes] The limit is reached: 3/3\n", server.run("Alice sethome d"));
    }

    @Test
    void homeGoesToOwnAndSharedHomesWhileTheOwnerIsOnlineOrTheStatusIsOn() throws Exception {
        Server server = shared();
        assertTrue(server.run("tp Alice world 0 0 0", "Alice home Base").contains("[Alice] teleported to nether 1.0 2.0 3.0\n"
                + "[Alice] [Homes] Teleporting..."));
        assertTrue(server.run("Bob home ab").contains("[Bob] teleported to nether 1.0 2.0 3.0"));
        assertEquals("[Bob] [Homes] The owner of this home is offline\n", server.run("quit Alice", "Bob home ab"));
        // The status is switched on and the owner leaves again, so Bob's next teleport shows that
        // an on status opens the home while its owner is offline.
        server.run("Alice homeonline base", "quit Alice");
        assertTrue(server.run("Bob home ab").contains("[Bob] teleported to nether 1.0 2.0 3.0"));
        // A member reaches a shared home only by his own name for it.
        assertEquals("[Bob] [Homes] This home does not exist\n", server.run("Bob home base"));
    }

    @Test
    void homeRefusesAHomePastTheAcceptOrTheCombinedLimit() throws Exception {
        Server server = new Server(dir);
        server.run("Bob homeslist", "Bob sethome a", "Alice sethome base", "Alice sethome cave", "Alice homeinvite base Bob",
                "Bob homeaccept Alice one", "Alice homeinvite cave Bob", "Bob homeaccept Alice two");
        // Lowering the accept limit keeps both accepted homes, but home then checks each: one,
        // accepted first, is within 1 and two is past it.
        server.reload("limit-accept:\n  default: 5", "limit-accept:\n  default: 1");
        assertTrue(server.run("Bob home one").contains("[Bob] teleported to world 0.0 64.0 0.0"));
        assertEquals("[Bob] [Homes] This home is past your limit of 1\n", server.run("Bob home two"));
        server.reload("limit-type: false", "limit-type: true");
        // With limit-type on, the limit is owner plus accept, 1 + 1 = 2, and Bob's own home a
        // comes first, so one is second and two is third.
        server.reload("limit-owner:\n  default: 3", "limit-owner:\n  default: 1");
        assertTrue(server.run("Bob home one").contains("[Bob] teleported to world 0.0 64.0 0.0"));
        assertEquals("[Bob] [Homes] This home is past your limit of 2\n", server.run("Bob home two"));
    }

    @Test
    void homeslistShowsOwnAndSharedHomesAndAnotherUsersOnlyToAdmins() throws Exception {
        Server server = shared(OP_MODE, OP_ON);
        server.run("Alice sethome work", "perm Carol bbrains.homes.cmd.homeslist");
        assertEquals("[Alice] Own homes: base, work\n[Alice] Shared homes: none\n", server.run("Alice homeslist"));
        assertEquals("[Bob] Own homes: none\n[Bob] Shared homes: ab\n", server.run("Bob homeslist"));
        // Naming another player needs the .admin node besides the plain one.
        assertEquals("[Carol] [Homes] You do not have permission\n", server.run("Carol homeslist Alice"));
        server.run("perm Carol bbrains.homes.cmd.homeslist.admin");
        assertEquals("[Carol] Own homes: none\n[Carol] Shared homes: ab\n", server.run("Carol homeslist bob"));
    }

    @Test
    void homeinviteSendsAnInviteAndRefusesOfflineMissingMembersRepeatsAndAFullLimit() throws Exception {
        Server server = new Server(dir, "limit-invite:\n  default: 5", "limit-invite:\n  default: 2");
        // Bob, Carol and Dave run a command so they are online to invite; Eve never does, and
        // inviting her gives Player not found.
        server.run("Alice sethome base", "Bob homes", "Carol homes", "Dave homes");
        assertEquals("[Alice] [Homes] Invite sent\n[Bob] [Homes] Alice invites you to the home base: /homeaccept Alice <name> "
                + "or /homedeny Alice\n", server.run("Alice homeinvite Base Bob"));
        assertEquals("[Alice] [Homes] You have already invited this player\n", server.run("Alice homeinvite base Bob"));
        assertEquals("[Alice] [Homes] Player not found\n", server.run("Alice homeinvite base Eve"));
        assertEquals("[Alice] [Homes] This home does not exist\n", server.run("Alice homeinvite work Bob"));
        server.run("Bob homeaccept Alice ab");
        assertEquals("[Alice] [Homes] This player is already a member of the home\n", server.run("Alice homeinvite base Bob"));
        server.run("Alice homeinvite base Carol", "Carol homeaccept Alice ab");
        // The invite limit counts the home's members, Bob and Carol, so a third is refused at 2/2.
        assertEquals("[Alice] [Homes] The limit is reached: 2/2\n", server.run("Alice homeinvite base Dave"));
    }

    @Test
    void homeacceptLinksBothWaysAndRefusesNoInviteOrATakenName() throws Exception {
        Server server = new Server(dir, OP_MODE, OP_ON);
        server.run("op Alice", "perm Bob bbrains.homes.cmd.homeaccept", "perm Bob bbrains.homes.cmd.sethome",
                "Alice sethome base", "Bob sethome mine");
        assertEquals("[Bob] [Homes] Invite not found\n", server.run("Bob homeaccept Alice ab"));
        server.run("Alice homeinvite base Bob");
        assertEquals("[Bob] [Homes] A home with this name already exists\n", server.run("Bob homeaccept Alice Mine"));
        assertEquals("[Bob] [Homes] Invite accepted\n[Alice] [Homes] Invite accepted\n", server.run("Bob homeaccept Alice ab"));
        // Accepting writes both sides: the owner's home gets a users entry from Bob to his name
        // ab, and Bob's file gets ab with owner and home name.
        assertTrue(server.file("users/alice.yml").endsWith("  users:\n    Bob: ab\n"));
        assertTrue(server.file("users/bob.yml").endsWith("ab:\n  owner: Alice\n  name: base\n"));
    }

    @Test
    void homeacceptKeepsToTheAcceptLimitAloneOrAddedToTheOwnerLimit() throws Exception {
        Server server = new Server(dir, "limit-accept:\n  default: 5", "limit-accept:\n  default: 1");
        server.run("Bob sethome a", "Bob sethome b", "Bob sethome c", "Alice sethome base", "Alice sethome cave",
                "Alice homeinvite base Bob");
        assertEquals("[Bob] [Homes] Invite accepted\n[Alice] [Homes] Invite accepted\n", server.run("Bob homeaccept Alice base"));
        server.run("Alice homeinvite cave Bob");
        assertEquals("[Bob] [Homes] The limit is reached: 1/1\n", server.run("Bob homeaccept Alice cave"));
        server.reload("limit-type: false", "limit-type: true");
        // With limit-type on, Bob's three own homes and one shared home count against 3 + 1, so
        // cave would be the fifth of four.
        assertEquals("[Bob] [Homes] The limit is reached: 4/4\n", server.run("Bob homeaccept Alice cave"));
    }

    @Test
    void homedenyDropsTheInvite() throws Exception {
        Server server = new Server(dir);
        server.run("Bob homes", "Alice sethome base", "Alice homeinvite base Bob");
        assertEquals("[Bob] [Homes] Invite rejected\n[Alice] [Homes] Bob rejected your invite\n", server.run("Bob homedeny Alice"));
        assertEquals("[Bob] [Homes] Invite not found\n", server.run("Bob homeaccept Alice ab"));
    }

    @Test
    void deluserhomeRemovesTheMemberAndTheirCopy() throws Exception {
        Server server = shared();
        assertEquals("[Alice] [Homes] Player not found\n", server.run("Alice deluserhome base Carol"));
        assertEquals("[Alice] [Homes] Bob is removed from the home\n[Bob] [Homes] Alice removed you from the home base\n",
                server.run("Alice deluserhome base Bob"));
        assertFalse(server.file("users/alice.yml").contains("Bob"));
        assertFalse(server.file("users/bob.yml").contains("ab"));
    }

    @Test
    void delhomeDeletesOwnSharedAndOtherUsersHomes() throws Exception {
        Server server = shared(OP_MODE, OP_ON);
        // A member's delhome only leaves the home: Alice's base stays, as the new invite below
        // shows, and loses Bob from its users.
        assertEquals("[Alice] [Homes] Bob is removed from the home\n[Bob] [Homes] Home deleted\n", server.run("Bob delhome ab"));
        assertFalse(server.file("users/alice.yml").contains("Bob"));
        server.run("Alice homeinvite base Bob", "Bob homeaccept Alice ab");
        assertEquals("[Bob] [Homes] The home base you were invited to is deleted\n[Alice] [Homes] Home deleted\n",
                server.run("Alice delhome base"));
        // Deleting the owner's home removes the member's copy too; a file with no homes is written
        // as {}.
        assertEquals("{}\n", server.file("users/bob.yml"));
        server.run("Bob sethome mine", "perm Carol bbrains.homes.cmd.delhome");
        // Deleting a home in another player's file takes the .admin node, and the last argument
        // must be yes.
        assertEquals("[Carol] [Homes] You do not have permission\n", server.run("Carol delhome mine bob yes"));
        server.run("perm Carol bbrains.homes.cmd.delhome.admin");
        assertEquals("[Carol] [Homes] Incorrect argument: no\n", server.run("Carol delhome mine bob no"));
        assertEquals("[Carol] [Homes] Home deleted\n", server.run("Carol delhome mine bob yes"));
        assertEquals("{}\n", server.file("users/bob.yml"));
    }

    @Test
    void homeinfoShowsTheHomeAndMembersOnlyToTheOwner() throws Exception {
        Server server = shared();
        // The owner sees the members after an empty line; a false status reads as only while the
        // owner is online, and coordinates lose their decimals.
        assertEquals("[Alice] ------- Homes -------\n[Alice] Owner: Alice\n[Alice] Status: only while the owner is online\n"
                + "[Alice] Location: nether, 1, 2, 3\n[Alice] \n[Alice] Members: [Bob]\n", server.run("Alice homeinfo base"));
        // A member asking by his own name in other case gets the same lines without the members.
        assertEquals("[Bob] ------- Homes -------\n[Bob] Owner: Alice\n[Bob] Status: only while the owner is online\n"
                + "[Bob] Location: nether, 1, 2, 3\n", server.run("Bob homeinfo AB"));
    }

    @Test
    void homeonlineSwitchesTheStatusForTheOwnerOnly() throws Exception {
        Server server = shared();
        assertEquals("[Bob] [Homes] You are not the owner of this home\n", server.run("Bob homeonline ab"));
        assertEquals("[Alice] [Homes] The home status is changed\n", server.run("Alice homeonline Base"));
        assertTrue(server.run("Bob homeinfo ab").contains("[Bob] Status: open while the owner is offline"));
        // Each homeonline flips the stored status, so the second one puts false back in the file.
        server.run("Alice homeonline base");
        assertTrue(server.file("users/alice.yml").contains("  status: false\n"));
    }
}
