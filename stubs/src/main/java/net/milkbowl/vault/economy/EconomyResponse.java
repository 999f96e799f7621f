// Stand-in for Vault's API: what a withdrawal or deposit did.
package net.milkbowl.vault.economy;

public class EconomyResponse {
}
