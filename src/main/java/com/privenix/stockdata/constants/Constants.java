/*
 * Holds the fixed lookup data for a stock-data program: short source tags, exchange and segment
 * names, country suffixes, and maps that translate an index or exchange name between the symbol
 * formats of different quote sources. Everything is static and is filled once when the class is
 * first initialized, so callers need no particular call order. The country suffixes such as "-IN"
 * are the shared key for the search-hint, search-code, currency and several Yahoo maps, while
 * exchange codes such as "TSX" or "NSE" link the Yahoo maps to one another. The maps are public,
 * mutable HashMaps, so an entry one caller changes is seen by every other reader.
 */
package com.privenix.stockdata.constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Declared final so it cannot be subclassed; every member is static, so callers read the values
 * through the class name.
 */
public final class Constants {

    /**
     * Short two-letter tags; all seven values differ, so they can serve as keys or switch labels
     * without clashing.
     */
    public static final String CNBC_SOURCE = "cn";
    public static final String YAHOO_SOURCE = "yh";
    public static final String GOOGLE_SOURCE = "gl";
    public static final String INDIA_SOURCE = "ns";
    public static final String MC_SOURCE = "mc";
    public static final String GLOBALDF_SOURCE = "gf";
    public static final String MARKETZ_SOURCE = "mz";

    /**
     * BSE_EXCHANGE and the BSE constant further down hold the same text, so they compare equal
     * with equals and may be used interchangeably.
     */
    public static final String NSE_EXCHANGE = "NSE";
    public static final String BSE_EXCHANGE = "BSE";
    public static final String NSE_IDX_EXCHANGE = "NSE_IDX";
    public static final String NFO_EXCHANGE = "NFO";
    public static final String BSE = "BSE";
    public static final String MCX_EXCHANGE = "MCX";

    /**
     * Country suffixes, each starting with a dash; the dash keeps them from colliding with the
     * dotted ticker suffixes that share the YAHOO_COUNTRY_INDEX map below.
     */
    public static final String IND = "-IN";
    public static final String US = "-US";
    public static final String UK = "-GB";
    public static final String CAN = "-CA";
    public static final String SGX = "-SG";
    public static final String THA = "-TH";
    public static final String AUS = "-AU";

    public static final String AU_YAHOO_HOME = "au.finance.yahoo.com";
    public static final String SG_YAHOO_HOME = "sg.finance.yahoo.com";
    public static final String UK_YAHOO_HOME = "uk.finance.yahoo.com";
    public static final String US_YAHOO_HOME = "finance.yahoo.com";
    public static final String CA_YAHOO_HOME = "ca.finance.yahoo.com";
    public static final String IN_YAHOO_HOME = "sg.finance.yahoo.com";

    /**
     * The total equals the sum of the two per-exchange counts: 1655 + 5638 = 7293.
     */
    public static final int STOCK_CODES_COUNT = 7293;
    public static final int NSE_STOCK_CODES_COUNT = 1655;
    public static final int BSE_STOCK_CODES_COUNT = 5638;
    /**
     * Nine currency tokens joined by "|"; String.split takes a regex, so splitting needs the
     * escaped form "\\|" to get the nine tokens back.
     */
    public static final String CNBC_CURR_SYMBOLS = "EUR=|AUS=|JPY=|AUD=|NZD=|SGD=|CNY=|CAD=|GBP=";

    public static final String STOCK = "STOCK";
    public static final String NSE = "NSE";
    public static final String NIFTY = "NIFTY";
    public static final String BANKNIFTY = "BANKNIFTY";
    public static final String SENSEX = "SENSEX";
    public static final String FUTURES = "FUTURES";
    public static final String OPTIONS = "OPTIONS";
    public static final String FUTIDX = "FUTIDX";
    public static final String FUTSTK = "FUTSTK";
    public static final String OPTIDX = "OPTIDX";
    public static final String OPTFUT = "OPTFUT";
    public static final String OPTSTK = "OPTSTK";

    public static final String INDEXFUTURES = "INDEXFUTURES";
    public static final String STOCKFUTURES = "STOCKFUTURES";
    public static final String BUY = "BUY";
    public static final String STOCKOPTIONS = "STOCKOPTIONS";
    public static final String INDEXOPTIONS = "INDEXOPTIONS";
    public static final String CALL = "CALL";
    public static final String PUT = "PUT";

    public static final String NCDEX = "NCDEX";
    public static final String MCX = "MCX";
    public static final String FUTCOM = "FUTCOM";
    public static final String WORLD = "WORLD";
    public static final String FTSE = "FTSE";
    public static final String SPBSE = "S&P BSE ";



    /**
     * Built with double-brace initialization: an anonymous HashMap subclass whose instance
     * initializer runs the put calls once during class initialization. "final" fixes only the
     * reference, and entries can still be added or removed at run time; one search word is kept
     * for each of the seven country suffixes.
     */
    public static final HashMap<String, String> COUNTRY_SEARCH_HINT = new HashMap<String, String>(){
        {
            put(Constants.IND, "tcs");
            put(Constants.US, "intel");
            put(Constants.UK, "barclays");
            put(Constants.CAN, "blackberry");
            put(Constants.SGX, "jardine");
            put(Constants.THA, "bangchak");
            put(Constants.AUS, "anz");
        }
    };

    /**
     * Only the "-IN" suffix has an entry, so a get for any other country returns null.
     */
    public static final HashMap<String, String> COMMODITY_SEARCH_HINT = new HashMap<String, String>(){
        {
            put(Constants.IND, "gold");
        }
    };

    public static final HashMap<String, String> GF_INDEX_MAP = new HashMap<String, String>(){
        {
            put(Constants.NIFTY, "NIFTY 50");
        }
    };

 /**
  * Several aliases share one target: both NSE and NIFTY give "NSE:NIFTY", and both SENSEX and BSE
  * give "INDEXBOM:SENSEX". Keys other than the constants are literal display names, so a lookup
  * must match case and spacing exactly, for example "S&P/TSX Venture".
  */
 public static final HashMap<String, String> INDEX_CODE_MAP = new HashMap<String, String>(){
        {
            put(Constants.NSE, "NSE:NIFTY");
            put(Constants.NIFTY, "NSE:NIFTY");
            put(Constants.SENSEX, "INDEXBOM:SENSEX");
            put(Constants.BSE, "INDEXBOM:SENSEX");
            put("NASDAQ", ".IXIC");
            put("DOWJONES", "INDEXDJX:.DJI");
            put("FTSE", "INDEXFTSE:UKX");
            put("S&P/TSX", "INDEXTSI:OSPTX");
            put("S&P/TSX Venture", "INDEXTSI:JX");
            put("SET", "INDEXBKK:SET");
            put("S&P/ASX 200", "INDEXASX:XJO");
            put("Straits", ".STI");
        }
    };

    /**
     * Maps a country suffix to the exchange prefixes that count as belonging to that country; for
     * example "-CA" yields seven codes, from "TSX" to "CNQ". Each list is an anonymous ArrayList
     * subclass, and its order is the order of the add calls.
     */
    public static final HashMap<String, List<String>> SEARCH_CODE_MAP = new HashMap<String, List<String>>(){
        {
            put(Constants.US, new ArrayList<String>(){
                {
                    add("NASDAQ");add("NYSE");add("NYSEARCA");
                    add("NYSEMKT");add("INDEXDJX");add("INDEXNASDAQ");
                    add("OTCMKTS");add("INDEXSP");
                }
            });
            put(Constants.UK, new ArrayList<String>(){
                {
                    add("LON");add("INDEXFTSE");
                }
            });
            put(Constants.CAN, new ArrayList<String>(){
                {
                    add("TSX");add("CVE");add("CNSX");add("INDEXTSI");add("VAN");
                    add("NEO");add("CNQ");
                }
            });
            put(Constants.SGX, new ArrayList<String>(){
                {
                    add("SGX");add("SES");add("YHD");
                }
            });
            put(Constants.THA, new ArrayList<String>(){
                {
                    add("BKK");
                }
            });
            put(Constants.AUS, new ArrayList<String>(){
                {
                    add("ASX");add("NZE");add("INDEXASX");
                }
            });
            put(Constants.IND, new ArrayList<String>(){
                {
                    add("NSE");add("BOM");add("BSE");
                }
            });
        }
    };

    public enum Market {
        MCX, NCDEX
    }

    public enum MarketType {
        SPOT, FUTURE
    }

    /**
     * Keys are "country;symbol" pairs joined by a semicolon, so the caller must build the key in
     * exactly that form, for example "US;SPX" to get "NYSE".
     */
    public static final HashMap<String, String> CNBC_REVERSE_MAP = new HashMap<String, String>(){
        {
            put("US;SPX", "NYSE");
            put("US;COMP", "NASDAQ");
        }
    };

    /**
     * Translates a full exchange name into its short code; a lookup of any other name returns
     * null.
     */
    public static final HashMap<String, String> CNBC_INDEX_MAP = new HashMap<String, String>(){
        {
            put("Toronto Stock Exchange", "TSE");
            put("Singapore Exchange", "SGX");
            put("London Stock Exchange", "LON");
        }
    };

    /**
     * Same index names as YAHOO_SYMBOL_MAP and INDEX_CODE_MAP, mapped to this source's format,
     * which mostly uses a leading dot; SENSEX is the one value without a dot.
     */
    public static final HashMap<String, String> CNBC_MAP = new HashMap<String, String>(){
        {
            put("NIFTY", ".NSEI");
            put(Constants.SENSEX, "SENSEX");
            put("Straits", ".STI");
            put("NASDAQ", ".IXIC");
            put("DOWJONES", ".DJI");
            put("S&P/TSX", ".OSPTX");
            put("S&P/TSX Venture", ".JX");
            put("SET", ".SETI");
            put("FTSE", ".FTSE");
        }
    };

    /**
     * Values are "country;code" pairs in the same semicolon form as CNBC_REVERSE_MAP; the case of
     * the code part differs between entries, such as "in;NSX" and "in;nbx".
     */
    public static final HashMap<String, String> MC_SYMBOL_MAP = new HashMap<String, String>(){
        {
            put(Constants.NIFTY, "in;NSX");
            put(Constants.SENSEX, "in;SEN");
            put(Constants.BANKNIFTY, "in;nbx");
        }
    };

    public  static enum ContractBy {
        VOLUME ,VALUE
    }

    /**
     * Index display names mapped to caret-prefixed symbols; the keys line up with CNBC_MAP, apart
     * from the extra "S&P/ASX 200" and BANKNIFTY entries.
     */
    public static final HashMap<String, String> YAHOO_SYMBOL_MAP = new HashMap<String, String>(){
        {
            put("Straits", "^STI");
            put("S&P/ASX 200", "^AXJO");
            put("S&P/TSX", "^GSPTSE");
            put("S&P/TSX Venture", "^SPCDNX");
            put("NIFTY", "^NSEI");
            put(Constants.SENSEX, "^BSESN");
            put(Constants.BANKNIFTY, "^NSEBANK");
            put("NASDAQ", "^IXIC");
            put("DOWJONES", "^DJI");
            put("FTSE", "^FTSE");
        }
    };

    /**
     * Normalizes exchange codes into the names used by the other maps; several inputs collapse to
     * one output, so "YHD" and "SES" both give "SGX", and "NSI" gives "NSE".
     */
    public static final HashMap<String, String> YAHOO_REVERSE_MAP = new HashMap<String, String>(){
        {
            put("YHD", "SGX");
            put("SES", "SGX");
            put("ASX", "ASX");
            put("VAN", "VAN");
            put("NEO", "NEO");
            put("TOR", "TSX");
            put("CNQ", "CNQ");
            put("NSI", "NSE");
            put("BSE", "BSE");
            put("NAS", "NASDAQ");
            put("NYQ", "NYSE");
            put("LSE", "LON");
        }
    };

    /**
     * Exchange code mapped to a ticker suffix. NAS, NASDAQ, NYSE and NYQ map to an empty string,
     * which is a present value, so get returns "" for them but null for an exchange that is not
     * listed.
     */
    public static final HashMap<String, String> YAHOO_INDEX_EXTENSION = new HashMap<String, String>(){
        {
            put("NFO", ".NS");
            put("NSE", ".NS");
            put("BSE", ".BO");
            put("LON", ".L");
            put("SGX", ".SI");
            put("SES", ".SI");
            put("ASX", ".AX");
            put("VAN", ".V");
            put("NEO", ".NE");
            put("TSE", ".TO");
            put("TSX", ".TO");
            put("CNQ", ".CN");
            put("NAS", "");
            put("NASDAQ", "");
            put("NYSE", "");
            put("NYQ", "");
        }
    };

    /**
     * Country suffix mapped to the dotted ticker suffixes tried for that country; "-US", "-GB" and
     * "-TH" have no entry, so a get for them returns null.
     */
    public static final HashMap<String, List<String>> YAHOO_COUNTRY_INDEXEXT = new HashMap<String, List<String>>(){
        {
            put("-CA", new ArrayList<String>(){
                {
                    add(".TO");add(".V");add(".CN");
                }
            });
            put("-SG", new ArrayList<String>(){
                {
                    add(".SI");
                }
            });
            put("-AU", new ArrayList<String>(){
                {
                    add(".AX");
                }
            });
            put("-IN", new ArrayList<String>(){
                {
                    add(".NS");add(".BO");
                }
            });
        }
    };
    /**
     * Mixes two key kinds in one map: country suffixes such as "-CA" and dotted ticker suffixes
     * such as ".TO", both resolving to an exchange ("TSX" here). The dash and dot prefixes keep
     * the two kinds apart.
     */
    public static final HashMap<String, String> YAHOO_COUNTRY_INDEX = new HashMap<String, String>(){
        {
            put("-CA", "TSX");
            put(".V", "VAN");
            put(".TO", "TSX");
            put(".CN", "CNQ");
            put(".NE", "NEO");
            put("-SG", "SGX");
            put(".SI", "SGX");
            put("-AU", "ASX");
            put(".AX", "ASX");
            put(".NS", NSE_EXCHANGE);
            put(".BO", "BSE");
        }
    };
    /**
     * Keyed on the ticker suffix without its dot, such as "TO" rather than ".TO". Here "SI" gives
     * "SES", while YAHOO_COUNTRY_INDEX maps ".SI" to "SGX", so the result depends on which map a
     * caller uses.
     */
    public static final HashMap<String, String> INDEX_EXT_REVERSE_MAP = new HashMap<String, String>(){
        {
            put("NS", NSE_EXCHANGE);
            put("BO", "BSE");
            put("L", "LON");
            put("SI", "SES");
            put("AX", "ASX");
            put("V", "VAN");
            put("NE", "NEO");
            put("TO", "TSX");
            put("CN", "CNQ");
        }
    };

    /**
     * Each value is a positional three-element list: index 0 a short code, index 1 a URL, index 2
     * a slug. Callers read the parts by position, so the add order must be kept. The TSE and TSX
     * lists are identical, and the case of index 0 varies between entries ("to", "AX", "V").
     */
    public static final HashMap<String, List<String>> YAHOO_URL_MAP = new HashMap<String, List<String>>(){
        {
            put("SGX", new ArrayList<String>(){
                {
                    add("SI");add("https://sg.finance.yahoo.com/");add("sgx");
                }
            });
            put("ASX", new ArrayList<String>(){
                {
                    add("ax");add("https://au.finance.yahoo.com/");add("asx");
                }
            });
            put("NZX", new ArrayList<String>(){
                {
                    add("nz");add("https://au.finance.yahoo.com/");add("nzx");
                }
            });
            put("ASX200", new ArrayList<String>(){
                {
                    add("AX");add("https://au.finance.yahoo.com/");add("asx_gic");
                }
            });
            put("TSE", new ArrayList<String>(){
                {
                    add("to");add("https://ca.finance.yahoo.com/");add("cax");
                }
            });
            put("TSX", new ArrayList<String>(){
                {
                    add("to");add("https://ca.finance.yahoo.com/");add("cax");
                }
            });
            put("TSXV", new ArrayList<String>(){
                {
                    add("V");add("https://ca.finance.yahoo.com/");add("cdnx");
                }
            });
            put("DJI", new ArrayList<String>(){
                {
                    add("O");add("https://finance.yahoo.com/screener/predefined");add("dow_jones");
                }
            });
            put("NYS", new ArrayList<String>(){
                {
                    add("NQ");add("https://finance.yahoo.com/screener/predefined");add("new_york");
                }
            });
            put("NASDAQ", new ArrayList<String>(){
                {
                    add("O");add("https://finance.yahoo.com/");add("nasdaq");
                }
            });
            put("SP", new ArrayList<String>(){
                {
                    add("O");add("https://finance.yahoo.com/screener/predefined");add("sp");
                }
            });
        }
    };

    /**
     * Index display name mapped to a JSON file name. Several names map to an empty string, so
     * containsKey is true for them even though they carry no file name.
     */
    public static final HashMap<String, String> NIFTY_INDICIES_MAP = new HashMap<String, String>(){
        {
            put("NIFTY 50", "niftyStockWatch.json");
            put("NIFTY NEXT 50", "juniorNiftyStockWatch.json");
            put("NIFTY100 LIQ 15", "nseliquidStockWatch.json");
            put("INDIA VIX", "");
            put("NIFTY 100", "");
            put("NIFTY 500", "");
            put("NIFTY MIDCAP 100", "");
            put("NIFTY MIDCAP 50", "");
            put("NIFTY 200", "");
            put("NIFTY BANK", "bankNiftyStockWatch.json");
            put("NIFTY AUTO", "cnxAutoStockWatch.json");
            put("NIFTY FIN SERVICE", "cnxFinanceStockWatch.json");
            put("NIFTY FMCG", "cnxFMCGStockWatch.json");
            put("NIFTY IT", "cnxitStockWatch.json");
            put("NIFTY MEDIA", "cnxMediaStockWatch.json");
            put("NIFTY METAL", "cnxMetalStockWatch.json");
            put("NIFTY PHARMA", "cnxPharmaStockWatch.json");
            put("NIFTY PSU BANK", "cnxPSUStockWatch.json");
            put("NIFTY PVT BANK", "niftyPvtBankStockWatch.json");
            put("NIFTY REALTY", "cnxRealtyStockWatch.json");
            put("NIFTY COMMODITIES", "cnxCommoditiesStockWatch.json");
            put("NIFTY CONSUMPTION", "cnxConsumptionStockWatch.json");
            put("NIFTY CPSE", "cpseStockWatch.json");
            put("NIFTY DIV OPPS 50", "cnxDividendOpptStockWatch.json");
            put("NIFTY ENERGY", "cnxEnergyStockWatch.json");
            put("NIFTY INFRA", "cnxInfraStockWatch.json");
            put("NIFTY MNC", "cnxMNCStockWatch.json");
            put("NIFTY GROWSECT 15", "ni15StockWatch.json");
            put("NIFTY50 VALUE 20", "nv20StockWatch.json");
            put("NIFTY PSE", "cnxPSEStockWatch.json");
            put("NIFTY SERV SECTOR", "cnxServiceStockWatch.json");
            put("NIFTY50 DIV POINT", "");
            put("NIFTY SMALL 100", "");
        }
    };

    public  static enum ChartType {
        INTRADAY ,SINCEINCEP
    }

    public static enum MoverType {
        GAINER ,LOSER
    }

    public static enum RSSType {
        RECCOS ,EXDATE, BUZZING
    }

    /**
     * Country suffix mapped to the three-letter ISO 4217 currency code, covering the same seven
     * suffixes as COUNTRY_SEARCH_HINT.
     */
    public static final HashMap<String, String> COUNTRY_CURRENCY_MAP = new HashMap<String, String>(){
        {
            put(Constants.IND, "INR");
            put(Constants.US, "USD");
            put(Constants.UK, "GBP");
            put(Constants.CAN, "CAD");
            put(Constants.SGX, "SGD");
            put(Constants.THA, "THB");
            put(Constants.AUS, "AUD");
        }
    };

    /**
     * Segment names mapped to instrument codes; for example STOCKFUTURES gives FUTSTK. The generic
     * FUTURES and OPTIONS keys give the commodity codes FUTCOM and OPTFUT.
     */
    public static final HashMap<String, String> GLOBAL_SF_FO_MAP = new HashMap<String, String>(){
        {
            put(Constants.STOCKFUTURES, Constants.FUTSTK);
            put(Constants.STOCKOPTIONS, Constants.OPTSTK);
            put(Constants.INDEXFUTURES, Constants.FUTIDX);
            put(Constants.INDEXOPTIONS, Constants.OPTIDX);
            put(Constants.FUTURES, Constants.FUTCOM);
            put(Constants.OPTIONS, Constants.OPTFUT);
        }
    };

    /**
     * Keys take the form "TICKER:IND" for 15 indices or "TICKER:COM" for 5 commodities, and each
     * maps to a readable display name; an exact, case-sensitive key is needed, so "SPX:IND" gives
     * "S&P 500".
     */
    public static final HashMap<String, String> BLOM_CODE_MAP = new HashMap<String, String>(){
        {
            put("INDU:IND", "DOW JONES");
            put("SPX:IND", "S&P 500");
            put("CCMP:IND", "NASDAQ");
            put("SPTSX:IND", "TSX");
            put("IBOV:IND", "iBovespa");
            put("SX5E:IND", "Stoxx 50");
            put("UKX:IND", "FTSE 100");
            put("CAC:IND", "CAC 40");
            put("DAX:IND", "DAX");
            put("IBEX:IND", "IBEX 35");
            put("NKY:IND", "Nikkei 225");
            put("HSI:IND", "Hang Seng");
            put("AS51:IND", "ASX 200");
            put("SHCOMP:IND", "Shanghai");
            put("SENSEX:IND", "Sensex 30");
            put("CLA:COM", "Crude Oil (WTI)");
            put("COA:COM", "Crude Oil (Brent)");
            put("GCA:COM", "Gold");
            put("SIA:COM", "Silver");
            put("HGA:COM", "Copper");
        }
    };
}
