/* Stand-in for Vault's API (not the real one): a permissions provider; the stand-in server gives one. */
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

public abstract class Permission {
    public abstract String getPrimaryGroup(Player player);
}
