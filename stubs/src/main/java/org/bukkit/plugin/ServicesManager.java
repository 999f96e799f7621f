// Stand-in for the Bukkit API: the services that plugins offer each other, such as Vault's economy.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
