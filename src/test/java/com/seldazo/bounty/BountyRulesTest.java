/*
 * Drives the plugin through console lines on a StandIn server and checks the rules behind the
 * jobs: how it disables without an economy or a database, which bad bounties the command and the
 * chat setup refuse, when the legendary alert fires, how long descriptions are cut and which
 * deaths pay nothing. Each test builds its server in the JUnit temporary folder, runs lines, and
 * checks the printed text with assertHas or the database through query. Because the server prints
 * errors rather than throwing them, a broken step shows up as missing text.
 */
package com.seldazo.bounty;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.seldazo.bounty.StandIn.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** The rules, refusals and error paths that the jobs rest on. */
class BountyRulesTest {
    @TempDir
    Path dir;

    @Test
    void disablesItselfWithoutEconomyOrDatabase(@TempDir Path other) throws Exception {
        // Passing false registers no economy, so onEnable finds no provider and disables the
        // plugin; after that, /bounty is answered as an unknown command.
        assertHas(new StandIn(dir, false).run("join Alice", "Alice /bounty"),
                "[GlitchBounty] No Vault economy found", "[server] Disabling GlitchBounty", "[Alice] Unknown command.");
        // A directory sits where bounties.db belongs, so the SQLite open fails and the second
        // disabling path runs; a separate temporary folder keeps this apart from the first server.
        Files.createDirectories(other.resolve("plugins/GlitchBounty/bounties.db"));
        assertHas(new StandIn(other).run("join Alice", "Alice /bounty"),
                "[GlitchBounty] Could not open SQLite database", "[server] Disabling GlitchBounty", "[Alice] Unknown command.");
    }

    @Test
    void commandRefusesBadBountiesAndTakesNoMoney() throws Exception {
        StandIn server = new StandIn(dir);
        // The number after a name sets that player's starting balance, so Alice holds 5000 and Bob
        // holds nothing.
        server.run("join Alice 5000", "join Bob");
        assertHas(server.run("console /bounty Bob 5000"), "[console] Glitch Bounty commands must be run by a player.");
        // Each pair holds the arguments after /bounty and the refusal expected for them; NaN is
        // refused by the minimum check, not as an invalid amount, and 6000 is more than Alice's
        // 5000.
        String[][] refusals = {
                {"Bob", "Usage: /bounty <player> <amount> [description]"},
                {"Nobody 5000", "That player has not joined this server."},
                {"Alice 5000", "You cannot place a bounty on yourself."},
                {"Bob lots", "Invalid amount."},
                {"Bob 999", "Minimum bounty is $1,000."},
                {"Bob NaN", "Minimum bounty is $1,000."},
                {"Bob 1e19", "That bounty is too large."},
                {"Bob 6000", "You need $6,000, but you only have $5,000."}};
        for (String[] refusal : refusals) assertHas(server.run("Alice /bounty " + refusal[0]), "[Alice] [Glitch Bounty] " + refusal[1]);
        // After every refusal, Alice's money is untouched and no bounty row exists.
        assertHas(server.run("balance Alice"), "Alice has 5000.00");
        assertEquals("0", server.query("SELECT COUNT(*) FROM bounties"));
    }

    @Test
    void legendaryAlertWhenTotalReachesThreshold() throws Exception {
        StandIn server = new StandIn(dir);
        // Alice is made an operator so that her later /bounty reload is allowed.
        server.run("join Alice 1000000000", "join Bob", "op Alice");
        assertFalse(server.run("Alice /bounty Bob 60000000").contains("LEGENDARY"));
        // 60,000,000 alone stays below the threshold, but adding 50,000,000 brings Bob's summed
        // total to $110,000,000, which reaches it and fires the alert.
        assertHas(server.run("Alice /bounty Bob 50000000 wanted"), "[all] ★★★★★ LEGENDARY WANTED ALERT ★★★★★",
                "[all] 💰 BOUNTY: $110,000,000", "[all] Reason: wanted", "[Bob] hears ENTITY_ENDER_DRAGON_GROWL");
        // With the default setting, any later post on a target already above the threshold
        // announces again.
        assertHas(server.run("Alice /bounty Bob 1000"), "LEGENDARY WANTED ALERT");
        server.setting("announce-on-every-update-above-threshold", "false");
        assertFalse(server.run("Alice /bounty reload", "Alice /bounty Bob 1000").contains("LEGENDARY"));
    }

    @Test
    void chatSetupRefusesBadAmountsKeepsPromptAndCancels() throws Exception {
        StandIn server = new StandIn(dir);
        // Slot 29 of the main menu is PLACE BOUNTY and slot 10 is Bob's head, so this leaves Alice
        // waiting to type an amount in chat.
        server.run("join Alice 5000", "join Bob", "Alice /bounty", "click Alice 29", "click Alice 10");
        // The prompt stays open through each refused amount, and 5000, equal to her whole balance,
        // is accepted.
        String printed = server.run("Alice lots", "Alice 999", "Alice 6000", "Alice 5000");
        assertHas(printed, "[Alice] Enter a valid number", "[Alice] Bounty must be between $1,000 and the server maximum.",
                "[Alice] You need $6,000, but you only have $5,000.", "[Alice] Amount accepted: $5,000");
        // None of these lines reached public chat, because the pending setup cancelled each one.
        assertFalse(printed.contains("<Alice>"));
        assertHas(server.run("Alice cancel"), "Bounty setup cancelled.", "[Alice] opens \"✦ GLITCH BOUNTY\"");
        // Once the setup is cancelled, chat broadcasts again, and the accepted amount was never
        // charged.
        assertHas(server.run("Alice hello", "balance Alice"), "[all] <Alice> hello", "Alice has 5000.00");
    }

    @Test
    void longDescriptionsAreCutTo160() throws Exception {
        StandIn server = new StandIn(dir);
        String text = "x".repeat(200);
        // The chat setup takes the line after the amount as the description, so both the command
        // and the menu store one.
        server.run("join Alice 100000", "join Bob", "Alice /bounty Bob 5000 " + text,
                "Alice /bounty", "click Alice 29", "click Alice 10", "Alice 5000", "Alice " + text);
        // 200 characters become the first 157 followed by "...", 160 in all, and both rows match.
        assertEquals("2", server.query("SELECT COUNT(*) FROM bounties WHERE description = '" + "x".repeat(157) + "...'"));
    }

    @Test
    void deathPaysNothingWithoutAnotherKillerOrBounty() throws Exception {
        StandIn server = new StandIn(dir);
        server.run("join Alice 100000", "join Bob", "Alice /bounty Bob 5000");
        // These are a death with no killer, a self-kill, and a kill of Alice, who has no bounty.
        assertFalse(server.run("kill Bob", "kill Bob Bob", "kill Alice Bob").contains("BOUNTY CLAIMED"));
        assertHas(server.run("balance Bob"), "Bob has 0.00");
        // The bounty is still unpaid and stays in the table at its full 5000.
        assertEquals("5000.0", server.query("SELECT SUM(amount) FROM bounties"));
    }
}
