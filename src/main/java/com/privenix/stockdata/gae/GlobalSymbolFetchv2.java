package com.privenix.stockdata.gae;

import java.util.ArrayList;
import java.util.List;

import com.privenix.utils.net.ResultPair;

public class GlobalSymbolFetchv2 {

	private SymbolDbUpdater symbolDbUpdater;

	public GlobalSymbolFetchv2(SymbolDbUpdater symbolDbUpdater) {
		this.symbolDbUpdater = symbolDbUpdater;
	}

	/**
	 * Both stored versions must be non-null Long values, because update unboxes them in
	 * comparisons.
	 */
	public boolean updateSymbols(String exchange) {
		final ResultPair symbolVersionInDb = symbolDbUpdater.getSymbolVersionInDb(exchange);
		return new SymbolUpdater(exchange).update(
				(Long) symbolVersionInDb.first, (Long) symbolVersionInDb.second);
	}
	
	class SymbolUpdater {
		private final SymbolzService symbolzService = new SymbolzService();
		private final String exchange;
		
		SymbolUpdater(String exchange) {
			this.exchange = exchange;
		}
		
		/**
		 * Returns true when the server sent a snapshot and it was written. Old entries are purged and
		 * the version is recorded only after a successful write.
		 */
		private boolean refreshSnapshot(Long snapshotVersionOnLiveServer) {
			final StocktrackStockSymbolCollection snapshotFromLiveServer = symbolzService.getSymbols(
					exchange, snapshotVersionOnLiveServer);
			if (snapshotFromLiveServer != null) {
				final boolean success = symbolDbUpdater.updateSymbols(snapshotFromLiveServer.getItems(),
						exchange, snapshotVersionOnLiveServer);
				if (success) {
					symbolDbUpdater.purgeOldVersionEntries(exchange, snapshotVersionOnLiveServer);
					symbolDbUpdater.updateSnapshotVersion(exchange, snapshotVersionOnLiveServer);
				}
				return success;
			}
			else {
				return false;
			}
		}

		/**
		 * Updates are fetched and applied in the order the server lists them. Each version is
		 * recorded only after its own write succeeds; the first failed fetch or write ends the run
		 * with false, so it and the later versions are fetched again next time. A null list counts
		 * as nothing to fetch.
		 */
		private boolean refreshUpdates(Long localSnapshotVersion, Long localUpdatesVersion) {
			final List<Long> updatesVersionsToFetch = new ArrayList<Long>();
			List<Long> versionList = symbolzService.getUpdateVersion(exchange, localSnapshotVersion);
			if (versionList == null) {
				return true;
			}
			// only fetch updates newer than the one stored locally
			for (Long updatesVersion : versionList) {
				if (updatesVersion > localUpdatesVersion) {
					updatesVersionsToFetch.add(updatesVersion);
				}
			}

			for (Long updatesVersion : updatesVersionsToFetch) {
				final StocktrackStockSymbolCollection updateCollection = symbolzService.getSymbols(
						exchange, updatesVersion);
				if (updateCollection != null) {
					final boolean success = symbolDbUpdater.updateSymbols(
							updateCollection.getItems(), exchange, localSnapshotVersion);
					if (success) {
						symbolDbUpdater.updateUpdatesVersion(exchange, updatesVersion);
						continue;
					}
				}
				return false;
			}
			return true;
		}

		/**
		 * The snapshot must be brought current before updates, since updates are requested against
		 * the snapshot version. A server version of 0 never exceeds a stored one, so no snapshot
		 * is fetched then.
		 */
		public boolean update(Long localSnapshotVersion, Long localUpdatesVersion) {
			final Long snapshotVersionOnLiveServer = symbolzService.getSnapshotVersion(exchange);
			if (snapshotVersionOnLiveServer > localSnapshotVersion) {
				if (!refreshSnapshot(snapshotVersionOnLiveServer)) {
					return false;
				}
				localSnapshotVersion = snapshotVersionOnLiveServer;
			}

			if (!refreshUpdates(localSnapshotVersion, localUpdatesVersion)) {
				return false;
			}
			return true;
		}
	}
	
}
