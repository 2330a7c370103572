package com.e1c.g5rt.app.manager.domain.permissions;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5.i18n.ILocalizedStringSupplier;

import inet.ipaddr.HostName;
import inet.ipaddr.HostNameException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Exactly one of the two lists is non-null. That list decides the mode: an empty whitelist allows
 * nothing, an empty blacklist allows everything valid.
 */
public final class NetworkPermissions {
	@Nonnull
	public static NetworkPermissions ofNothingSet() {
		// An empty whitelist, so no address is allowed.
		return new NetworkPermissions(List.of(), null);
	}

	/**
	 * @param whitelist A list of string host names to create permissions from.
	 *                  A string may contain CIDR notation. An empty list of means none of addresses are allowed.
	 *                  A list can't be null.
	 */
	@Nonnull
	public static NetworkPermissions ofWhileList(List<String> whitelist) {
		// List.copyOf rejects a null list or null elements, and detaches the instance from the
		// caller's list.
		return new NetworkPermissions(List.copyOf(whitelist), null);
	}

	/**
	 * @param blacklist A list of string host names to create permissions from.
	 *                  A string may contain CIDR notation. An empty list of means all ok addresses are allowed.
	 *                  A list can't be null.
	 */
	@Nonnull
	public static NetworkPermissions ofBlackList(List<String> blacklist) {
		return new NetworkPermissions(null, List.copyOf(blacklist));
	}

	public void validate() {
		validateInternal();
	}

	/**
	 * @return A list of string host names. The list can contain not verified. null returned for blacklist.
	 */
	@Nullable
	public List<String> getWhitelist() {
		return this.whitelist;
	}

	/**
	 * @return A list of string host names. The list can contain not verified. null returned for whitelist.
	 */
	@Nullable
	public List<String> getBlacklist() {
		return this.blacklist;
	}

	/**
	 * Parses and validates on first use and throws InvalidPermissionException for bad entries.
	 * Returns null when this instance holds a blacklist.
	 */
	@Nullable
	public List<HostName> getVerifiedWhitelist() {
		validateInternal();

		return this.parsedWhitelist;
	}

	@Nullable
	public List<HostName> getVerifiedBlacklist() {
		validateInternal();

		return this.parsedBlacklist;
	}

	@Override
	public int hashCode() {
		// The parsed caches are left out, so equality depends only on the source strings.
		return Objects.hash(whitelist, blacklist);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		NetworkPermissions that = (NetworkPermissions) o;
		return Objects.equals(whitelist, that.whitelist) && Objects.equals(blacklist, that.blacklist);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("NetworkPermissions [");
		if (whitelist != null) {
			sb.append("whitelist=[");
			sb.append(whitelist);
			sb.append(']');
		}
		if (blacklist != null) {
			sb.append("blacklist=[");
			sb.append(blacklist);
			sb.append(']');
		}
		sb.append(']');

		return sb.toString();
	}

	//<editor-fold desc="impl">

	private final List<String> whitelist;
	private final List<String> blacklist;

	private final Object parsedListsMonitor = new Object();
	private List<HostName> parsedWhitelist;
	private List<HostName> parsedBlacklist;

	private NetworkPermissions(List<String> whitelist, List<String> blacklist) {
		this.whitelist = whitelist;
		this.blacklist = blacklist;
	}

	private void validateInternal() {
		synchronized (parsedListsMonitor) {
			// Either parsed list being set means a previous parse succeeded. After a failed parse
			// both stay null, so every later call re-parses and throws again.
			if (this.parsedWhitelist != null || this.parsedBlacklist != null)
				return;

			// Parse once
			List<String> src = this.whitelist != null ? this.whitelist : this.blacklist; // Never null

			List<HostName> tmp = new ArrayList<>(src.size());
			List<ILocalizedStringSupplier> exs = new ArrayList<>(src.size());
			// Every entry is parsed before deciding, so one exception reports all bad entries, not
			// just the first.
			for (var srcStr : src) {
				tmp.add(parse(srcStr, exs));
			}

			if (!exs.isEmpty()) {
				var aggregateEx =
						new InvalidPermissionException(IMessageList.Messages::incorrectNetworkPermissions);
				for (var ex : exs) {
					aggregateEx.addDetail(ex);
				}

				throw aggregateEx;
			}

			// Only the list matching the source mode is filled. The nulls parse() returns for bad
			// entries never get here, because the method threw above.
			if (this.whitelist != null)
				this.parsedWhitelist = new ArrayList<>(tmp);
			else
				this.parsedBlacklist = new ArrayList<>(tmp);
		}
	}

	@Nullable
	private static HostName parse(String srcStr, List<ILocalizedStringSupplier> exs) {
		var ret = new HostName(srcStr);
		try {
			// HostName accepts plain hosts, addresses and CIDR prefixes. validate() throws
			// HostNameException for anything it cannot parse.
			ret.validate();
			return ret;
		} catch (HostNameException e) { // ok:descr
			// The library message is captured now, while the localized headline is built later
			// when read.
			exs.add(() -> IMessageList.Messages.incorrectAddress(srcStr, e.getLocalizedMessage()));
			return null;
		}
	}

	//</editor-fold>

}
