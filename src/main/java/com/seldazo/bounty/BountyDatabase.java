/*
 * Stores bounties and a news feed in one SQLite file in the plugin data folder over a single
 * shared JDBC connection. open must run first; it creates the folder, connects and creates the
 * tables and index if they are absent. Each target can hold many bounty rows, and totals are
 * always computed by summing them. The connection-using methods after open are synchronized on
 * this object, so their statements never interleave; claim additionally wraps its sum and delete
 * in a transaction. Every SQL failure is rethrown as IllegalStateException with a short message.
 */
package com.seldazo.bounty;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.plugin.java.JavaPlugin;

public final class BountyDatabase {
    private final JavaPlugin plugin;
    /**
     * Null until open runs; every query method uses it directly.
     */
    private Connection connection;

    public BountyDatabase(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void open() {
        try {
            File dbFile = new File(plugin.getDataFolder(), "bounties.db");
            // The folder is created only when it is missing. A failed mkdirs is raised as an
            // SQLException so the single catch below wraps it like any other open failure.
            if (!dbFile.getParentFile().exists() && !dbFile.getParentFile().mkdirs()) {
                throw new SQLException("Could not create plugin data folder");
            }
            connection = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());
            try (Statement st = connection.createStatement()) {
                st.executeUpdate("PRAGMA journal_mode=WAL");
                // IF NOT EXISTS keeps existing tables and rows on every later start.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS bounties (id TEXT PRIMARY KEY, target_uuid TEXT NOT NULL, target_name TEXT NOT NULL, poster_uuid TEXT NOT NULL, poster_name TEXT NOT NULL, amount REAL NOT NULL, description TEXT NOT NULL, created_at INTEGER NOT NULL)");
                // Per-target sum, listing and deletion all filter on target_uuid, which this index
                // serves.
                st.executeUpdate("CREATE INDEX IF NOT EXISTS idx_bounties_target ON bounties(target_uuid)");
                // The autoincrement id records insertion order, which getNews uses to return the
                // newest entries first.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS news (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, actor_name TEXT NOT NULL, target_name TEXT NOT NULL, amount REAL NOT NULL, description TEXT NOT NULL, created_at INTEGER NOT NULL)");
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Could not open SQLite database", e);
        }
    }

    /**
     * Returns quietly when open never ran, and exceptions from closing are swallowed.
     */
    public synchronized void close() {
        if (connection == null) return;
        try { connection.close(); } catch (SQLException ignored) {}
    }

    /**
     * UUIDs are stored as their string form, and the placeholder order matches the column list.
     */
    public synchronized void addBounty(Bounty bounty) {
        String sql = "INSERT INTO bounties(id,target_uuid,target_name,poster_uuid,poster_name,amount,description,created_at) VALUES(?,?,?,?,?,?,?,?)";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, bounty.id().toString());
            ps.setString(2, bounty.targetId().toString());
            ps.setString(3, bounty.targetName());
            ps.setString(4, bounty.posterId().toString());
            ps.setString(5, bounty.posterName());
            ps.setDouble(6, bounty.amount());
            ps.setString(7, bounty.description());
            ps.setLong(8, bounty.createdAt());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Could not add bounty", e);
        }
    }

    public synchronized double getTotal(UUID targetId) {
        // COALESCE turns the NULL sum of an empty set into 0, so a target with rows of 1000 and
        // 2500 gives 3500 and a target with no rows gives 0.
        String sql = "SELECT COALESCE(SUM(amount),0) FROM bounties WHERE target_uuid=?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, targetId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getDouble(1) : 0D;
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Could not calculate bounty total", e);
        }
    }

    public synchronized List<BountySummary> getTopBounties(int limit) {
        // Rows are grouped per target and ranked by summed amount. MAX(target_name) picks one
        // stored name when the target was posted under several names, and COUNT(*) gives the
        // number of bounties.
        String sql = "SELECT target_uuid, MAX(target_name), SUM(amount), COUNT(*) FROM bounties GROUP BY target_uuid ORDER BY SUM(amount) DESC LIMIT ?";
        List<BountySummary> list = new ArrayList<>();
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setInt(1, limit);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(new BountySummary(UUID.fromString(rs.getString(1)), rs.getString(2), rs.getDouble(3), rs.getInt(4)));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Could not load top bounties", e);
        }
        return list;
    }

    public synchronized List<Bounty> getBountiesForTarget(UUID targetId) {
        // Results are newest first by creation time.
        String sql = "SELECT id,target_uuid,target_name,poster_uuid,poster_name,amount,description,created_at FROM bounties WHERE target_uuid=? ORDER BY created_at DESC";
        List<Bounty> list = new ArrayList<>();
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, targetId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) list.add(readBounty(rs));
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Could not load bounties", e);
        }
        return list;
    }

    public synchronized List<Bounty> getBountiesByPoster(UUID posterId) {
        String sql = "SELECT id,target_uuid,target_name,poster_uuid,poster_name,amount,description,created_at FROM bounties WHERE poster_uuid=? ORDER BY created_at DESC";
        List<Bounty> list = new ArrayList<>();
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, posterId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) list.add(readBounty(rs));
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Could not load your bounties", e);
        }
        return list;
    }

    /**
     * The column indexes rely on the identical SELECT column order used by both list queries.
     */
    private Bounty readBounty(ResultSet rs) throws SQLException {
        return new Bounty(UUID.fromString(rs.getString(1)), UUID.fromString(rs.getString(2)), rs.getString(3), UUID.fromString(rs.getString(4)), rs.getString(5), rs.getDouble(6), rs.getString(7), rs.getLong(8));
    }

    /**
     * Pays out a target by returning its summed total and deleting its rows in one transaction, so
     * no bounty can be added between the sum and the delete. Returns 0 and deletes nothing when
     * the target has no rows.
     */
    public synchronized double claim(UUID targetId) {
        try {
            connection.setAutoCommit(false);
            double total;
            String sumSql = "SELECT COALESCE(SUM(amount),0) FROM bounties WHERE target_uuid=?";
            try (PreparedStatement ps = connection.prepareStatement(sumSql)) {
                ps.setString(1, targetId.toString());
                try (ResultSet rs = ps.executeQuery()) { total = rs.next() ? rs.getDouble(1) : 0D; }
            }
            // The delete is skipped when the sum is not positive, which covers a target without
            // rows.
            if (total > 0D) {
                try (PreparedStatement ps = connection.prepareStatement("DELETE FROM bounties WHERE target_uuid=?")) {
                    ps.setString(1, targetId.toString());
                    ps.executeUpdate();
                }
            }
            connection.commit();
            // Restoring auto-commit lets later single statements commit on their own again.
            connection.setAutoCommit(true);
            return total;
        } catch (SQLException e) {
            // The rollback restores the rows and auto-commit mode. Errors from it are ignored so
            // the original failure is the one rethrown.
            try { connection.rollback(); connection.setAutoCommit(true); } catch (SQLException ignored) {}
            throw new IllegalStateException("Could not claim bounty", e);
        }
    }

    /**
     * The type string is the caller's tag, for example POST from a posted bounty, and the
     * timestamp is taken here at insert time.
     */
    public synchronized void addNews(String type, String actor, String target, double amount, String description) {
        String sql = "INSERT INTO news(type,actor_name,target_name,amount,description,created_at) VALUES(?,?,?,?,?,?)";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, type); ps.setString(2, actor); ps.setString(3, target); ps.setDouble(4, amount); ps.setString(5, description); ps.setLong(6, System.currentTimeMillis()); ps.executeUpdate();
        } catch (SQLException e) { throw new IllegalStateException("Could not add news", e); }
    }

    public synchronized List<BountyNews> getNews(int limit) {
        // Ordering by id descending returns the most recently added entries first, up to limit.
        String sql = "SELECT id,type,actor_name,target_name,amount,description,created_at FROM news ORDER BY id DESC LIMIT ?";
        List<BountyNews> list = new ArrayList<>();
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setInt(1, limit);
            try (ResultSet rs = ps.executeQuery()) { while (rs.next()) list.add(new BountyNews(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getDouble(5), rs.getString(6), rs.getLong(7))); }
        } catch (SQLException e) { throw new IllegalStateException("Could not load news", e); }
        return list;
    }

    /**
     * Deletes every bounty on the target without refunding or returning the amount. A caller that
     * needs the amount reads getTotal first, as the remove subcommand does.
     */
    public synchronized void removeTarget(UUID targetId) {
        try (PreparedStatement ps = connection.prepareStatement("DELETE FROM bounties WHERE target_uuid=?")) {
            ps.setString(1, targetId.toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Could not remove bounty", e);
        }
    }
}
