/* Stand-in for Vault's API (not the real one): an economy provider, of which the plug-in only asks that it exists. */
package net.milkbowl.vault.economy;

public interface Economy {
}
