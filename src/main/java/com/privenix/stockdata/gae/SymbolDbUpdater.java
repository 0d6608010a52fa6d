package com.privenix.stockdata.gae;

import java.util.List;

import com.privenix.utils.net.ResultPair;

/**
 * The snapshot version (first) and updates version (second) in the returned ResultPair must be
 * Long values, because callers cast them.
 */
public interface SymbolDbUpdater {
	ResultPair getSymbolVersionInDb(String exchangeCode);

	boolean updateSymbols(List<StocktrackStockSymbolMessage> items,
			String exchangeCode, Long localSnapshotVersion);

	void updateUpdatesVersion(String exchangeCode, Long updatesVersion);

	void updateSnapshotVersion(String exchangeCode,
			Long snapshotVersionOnLiveServer);

	void purgeOldVersionEntries(String exchangeCode,
			Long currentSnapshotVersion);
}
