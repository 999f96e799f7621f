/*
 * Runs each job a player or an admin does from start to finish: posting by command or through the
 * menus, the wanted board, the personal list, the news, claims on death, admin removal, reload,
 * tab completion and menu handling. Every test starts a fresh StandIn server in the temporary
 * folder and feeds it lines. It then checks the printed chat, menu and sound lines, balances from
 * the in-memory economy, and rows read back from bounties.db.
 */
package com.seldazo.bounty;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.seldazo.bounty.StandIn.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** One test per job that players and admins run, through GlitchBounty enabled in the stand-in server. */
class GlitchBountyJobsTest {
    @TempDir
    Path dir;

    @Test
    void startWritesConfigAndDataOutlivesRestart() throws Exception {
        StandIn first = new StandIn(dir);
        // Enabling the plugin writes the default config.yml into its data folder.
        assertTrue(Files.exists(first.dataFolder().resolve("config.yml")));
        // The stop line disables the plugin, which closes the database.
        assertHas(first.run("join Alice 10000", "join Bob", "Alice /bounty Bob 5000", "stop"), "[server] Disabling GlitchBounty");
        // A second server on the same folder reads the bounty back, so the data outlives the
        // restart.
        assertHas(new StandIn(dir).run("join Alice", "Alice /bounty top"), "#1 Bob | Bounty: $5,000");
    }

    @Test
    void helpShowsRemoveToAdminsOnly() throws Exception {
        // Only Bob is an operator, so the remove line appears in his help and not in Alice's.
        String printed = new StandIn(dir).run("join Alice", "join Bob", "op Bob", "Alice /bounty help", "Bob /bounty help");
        assertHas(printed, "[Alice] [Glitch Bounty] /bounty top - Open wanted board", "[Bob] [Glitch Bounty] /bounty remove <player> - Remove a bounty (admin)");
        assertFalse(printed.contains("[Alice] [Glitch Bounty] /bounty remove"));
    }

    @Test
    void commandPlacesBounty() throws Exception {
        StandIn server = new StandIn(dir);
        // Alice starts with 10,000,000 and posts 5,000,000, which leaves her with 5,000,000.
        assertHas(server.run("join Alice 10000000", "join Bob", "Alice /bounty Bob 5000000 stole my diamonds", "balance Alice"),
                "[Alice] [Glitch Bounty] Bounty posted! $5,000,000 on Bob.", "[Alice] [Glitch Bounty] New total: $5,000,000",
                "[all] [✦] ☠ Bob now has a $5,000,000 bounty. (Alice)", "[Alice] hears BLOCK_NOTE_BLOCK_PLING", "Alice has 5000000.00");
        assertEquals("stole my diamonds", server.query("SELECT description FROM bounties WHERE target_name = 'Bob'"));
        // Posting also writes a news row of type POST with the poster as actor.
        assertEquals("POST", server.query("SELECT type FROM news WHERE actor_name = 'Alice'"));
    }

    @Test
    void boardRanksTargetsBySummedBounty() throws Exception {
        StandIn server = new StandIn(dir);
        // Bob gets two posts summing to 3,000,000 and Carol one of 10,000,000, so Carol ranks
        // first although she was posted last.
        server.run("join Alice 100000000", "join Bob", "join Carol",
                "Alice /bounty Bob 2000000", "Alice /bounty Bob 1000000", "Alice /bounty Carol 10000000");
        assertHas(server.run("Alice /bounty top"), "[Alice] opens \"☠ WANTED BOARD\"",
                "  10 PLAYER_HEAD #1 Carol (head of Carol) | Bounty: $10,000,000 | Posted bounties: 1 | ★★★☆☆",
                "  11 PLAYER_HEAD #2 Bob (head of Bob) | Bounty: $3,000,000 | Posted bounties: 2 | ★★☆☆☆");
    }

    @Test
    void mainMenuButtonsOpenSubmenusAndBackReturns() throws Exception {
        StandIn server = new StandIn(dir);
        assertHas(server.run("join Alice", "Alice /bounty"), "[Alice] opens \"✦ GLITCH BOUNTY\"", "  29 TARGET 🎯 PLACE BOUNTY",
                "  31 PLAYER_HEAD ☠ WANTED BOARD", "  33 PAPER 📜 MY BOUNTIES", "  35 KNOWLEDGE_BOOK ✦ WANTED NEWS", "  49 BARRIER ✖ CLOSE");
        // Each main-menu slot opens the menu whose title ends with the button's name; the closing
        // quote in the expected text ties the name to the "opens" line.
        String[][] buttons = {{"29", "PLACE BOUNTY"}, {"31", "WANTED BOARD"}, {"33", "MY BOUNTIES"}, {"35", "WANTED NEWS"}};
        for (String[] button : buttons) {
            // In a submenu, slot 49 is BACK, which leads back to the main menu.
            assertHas(server.run("click Alice " + button[0]), button[1] + "\"", "  49 ARROW ← BACK");
            assertHas(server.run("click Alice 49"), "[Alice] opens \"✦ GLITCH BOUNTY\"");
        }
        // In the main menu, slot 49 is CLOSE, which shuts the menu.
        assertHas(server.run("click Alice 49"), "[Alice] closes the menu");
    }

    @Test
    void menuPlacesBountyThroughChat() throws Exception {
        StandIn server = new StandIn(dir);
        server.run("join Alice 10000000", "join Bob", "Alice /bounty");
        // A player with no bounty still gets a head, showing $0.
        assertHas(server.run("click Alice 29"), "  10 PLAYER_HEAD ☠ Bob (head of Bob) | Current bounty: $0 | Click to place a bounty");
        assertHas(server.run("click Alice 10"), "[Alice] closes the menu", "Enter bounty amount for Bob in chat.");
        // The first line gives the amount and the second the description; "none" is stored as "No
        // description".
        String printed = server.run("Alice 2000000", "Alice none", "balance Alice");
        assertHas(printed, "Amount accepted: $2,000,000", "[Alice] [Glitch Bounty] Bounty posted! $2,000,000 on Bob.", "Alice has 8000000.00");
        // Neither line was broadcast, because the pending setup consumed both.
        assertFalse(printed.contains("<Alice>"));
        assertEquals("No description", server.query("SELECT description FROM bounties"));
    }

    @Test
    void myBountiesListsOwnPostsNewestFirst() throws Exception {
        StandIn server = new StandIn(dir);
        server.run("join Alice 100000", "join Bob 100000", "join Carol", "Alice /bounty Bob 2000 first");
        // The short pause puts the later posts after the first in time, so newest-first has a
        // fixed order.
        Thread.sleep(5);
        server.run("Alice /bounty Carol 3000 second", "Bob /bounty Carol 4000");
        String printed = server.run("Alice /bounty", "click Alice 33");
        assertHas(printed, "  10 WRITABLE_BOOK ☠ Carol | Your bounty: $3,000 | Description: second",
                "  11 WRITABLE_BOOK ☠ Bob | Your bounty: $2,000 | Description: first");
        // Bob's 4000 bounty on Carol stays out of Alice's list, which shows only her own posts.
        assertFalse(printed.contains("$4,000"));
    }

    @Test
    void newsShowsLatestEntriesUpToTheSetting() throws Exception {
        StandIn server = new StandIn(dir);
        // Alice is an operator so that the reload further down is allowed, and Alice killing Bob
        // claims her own 5000.
        server.run("join Alice 100000", "join Bob", "op Alice", "Alice /bounty Bob 5000 reason", "kill Bob Alice");
        // The newest entry comes first, so the claim sits in slot 10 above the earlier post.
        assertHas(server.run("Alice /bounty", "click Alice 35"),
                "  10 EMERALD ☑ BOUNTY CLAIMED | Target: Bob | Actor: Alice | Amount: $5,000 | Info: Bounty claimed by the killer.",
                "  11 TARGET ⚠ NEW BOUNTY | Target: Bob | Actor: Alice | Amount: $5,000 | Info: reason");
        server.setting("max-news-entries", "1");
        // After a reload with a limit of one entry, only the claim is left.
        assertFalse(server.run("Alice /bounty reload", "Alice /bounty", "click Alice 35").contains("  11 TARGET"));
    }

    @Test
    void killerCollectsTheSummedBounty() throws Exception {
        StandIn server = new StandIn(dir);
        // Alice posts 3000 and Carol 2000 on Bob, so Bob's total is 5000.
        server.run("join Alice 100000", "join Bob", "join Carol 10000", "Alice /bounty Bob 3000", "Carol /bounty Bob 2000");
        // Carol collects the whole 5000, her own post included: 10000 - 2000 + 5000 = 13000.
        assertHas(server.run("kill Bob Carol", "balance Carol"), "[all] ☑ BOUNTY CLAIMED » Carol", "[all] Reward: $5,000 paid instantly.",
                "[Carol] hears UI_TOAST_CHALLENGE_COMPLETE", "Carol has 13000.00");
        assertEquals("0", server.query("SELECT COUNT(*) FROM bounties"));
        // The claim removes every bounty row on Bob and logs a CLAIM news row with the killer as
        // actor.
        assertEquals("Carol", server.query("SELECT actor_name FROM news WHERE type = 'CLAIM'"));
    }

    @Test
    void adminRemovesBountiesWithoutPayout() throws Exception {
        StandIn server = new StandIn(dir);
        server.run("join Alice 100000", "join Bob", "Alice /bounty Bob 5000", "Alice /bounty Bob 2000");
        assertHas(server.run("Bob /bounty remove Bob"), "[Bob] [Glitch Bounty] Admin permission required.");
        // Removal sums both posts, 5000 + 2000 = 7000, and pays no one: Bob's balance stays 0.
        assertHas(server.run("op Alice", "Alice /bounty remove Bob", "balance Bob"), "Removed $7,000 worth of bounty from Bob.", "Bob has 0.00");
        assertEquals("0", server.query("SELECT COUNT(*) FROM bounties"));
    }

    @Test
    void reloadAppliesChangedSettings() throws Exception {
        StandIn server = new StandIn(dir);
        server.run("join Alice 100000", "join Bob", "op Alice");
        // The file changes now but has no effect until a reload reads it.
        server.setting("minimum-bounty", "10000");
        assertHas(server.run("Bob /bounty reload"), "Admin permission required.");
        // After Alice's reload, 5000 falls below the new 10,000 minimum.
        assertHas(server.run("Alice /bounty reload", "Alice /bounty Bob 5000"), "configuration reloaded.", "Minimum bounty is $10,000.");
    }

    @Test
    void tabCompletesKeywordsNamesAndAmounts() throws Exception {
        StandIn server = new StandIn(dir);
        server.run("join Alice", "join Bob", "op Bob");
        // Without an argument yet, everyone gets online names plus help and top; an operator also
        // gets reload and remove.
        assertEquals("[Alice] tab: Alice, Bob, help, top", server.run("tab Alice /bounty ").trim());
        assertEquals("[Bob] tab: Alice, Bob, help, reload, remove, top", server.run("tab Bob /bounty ").trim());
        // A partial word narrows the list to the entries that start with it.
        assertEquals("[Alice] tab: top", server.run("tab Alice /bounty t").trim());
        // After a target name, the suggestions are amounts.
        assertEquals("[Alice] tab: 1000000, 10000000", server.run("tab Alice /bounty Bob ").trim());
        // After remove, the suggestions are online player names.
        assertEquals("[Bob] tab: Alice, Bob", server.run("tab Bob /bounty remove ").trim());
    }

    @Test
    void menuClicksAreCancelledAndQuitDropsSetup() throws Exception {
        StandIn server = new StandIn(dir);
        server.run("join Alice 100000", "join Bob", "Alice /bounty top");
        // Every click in a plugin menu is cancelled, an empty slot included, so no item can be
        // taken.
        assertHas(server.run("click Alice 0", "click Alice 10"), "[Alice] click 0 cancelled", "[Alice] click 10 cancelled");
        server.run("Alice /bounty", "click Alice 29", "click Alice 10");
        // Quitting in the middle of a setup drops the pending amount, so after rejoining, "5000"
        // goes out as ordinary chat.
        assertHas(server.run("quit Alice", "join Alice", "Alice 5000"), "[all] <Alice> 5000");
    }
}
