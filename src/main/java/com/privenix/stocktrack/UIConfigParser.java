/*
 * Reads the bundled uiconfig XML resource once and fills shared static lists with one country's
 * drawer menu titles, their classes and its market index names. parse walks the root's children
 * and hands the matching country element to read_country, which sends drawermenu and index
 * children to their readers; skip consumes any element that is not wanted. Each reader must leave
 * the parser on the end tag of the element it started on, because every loop stops at the first
 * END_TAG it sees. The lists are static, so their contents outlive this object and are shared by
 * all callers.
 */
package com.privenix.stocktrack;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UIConfigParser {
    private Context context;
    private final String TAG_ROOT = "root";
    private final String TAG_COUNTRY = "country";
    private final String TAG_DRAWER = "drawermenu";

    private final String TAG_INDEX = "index";


    /**
     * This is a lazy singleton with double-checked locking, and volatile makes the fully built
     * object visible to other threads. The first caller's context is kept for all later calls.
     */
    static volatile UIConfigParser instance = null;
    /**
     * Filled by read_drawer_list from the title and classname attributes of each drawermenu
     * element.
     */
    public static ArrayList<String> m_draw_menu_list = new ArrayList<String>();
    public static ArrayList<Class<?>> m_draw_class_list = new ArrayList<Class<?>>();

    /**
     * Filled by read_index_list from each index element's name attribute, in document order.
     */
    public static ArrayList<String> m_index_list = new ArrayList<String>();

    private UIConfigParser(Context context) {
        this.context = context;
    }

    public static UIConfigParser getInstance(Context context){
        if (instance == null) {
            synchronized (UIConfigParser.class) {
                if (instance == null) {
                    instance = new UIConfigParser(context);
                }
            }
        }
        return instance;
    }
    /*
* Read drawer list information
* drawermenu tag is used in the XML file
*/
    private void read_drawer_list(XmlPullParser parser, boolean remove_ad_flag) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, TAG_DRAWER);
        // When the remove-ads purchase flag is set, the Remove Ads element is consumed whole and
        // neither list gains an entry.
        String draw_item = parser.getAttributeValue(null, "title");

        // do not add remove ads option if its already removed
        // user already purchased remove ad feature
        if (draw_item.equals("Remove Ads") && remove_ad_flag) {
            skip(parser);
            return;
        }

        m_draw_menu_list.add(draw_item);
        String class_name = parser.getAttributeValue(null, "classname");
        try {
            // The classname attribute must hold a fully qualified class name; when that class
            // can't be loaded, the trace is printed and no class is added.
            m_draw_class_list.add(Class.forName(class_name));
        } catch (ClassNotFoundException e) {

            e.printStackTrace();
        }
        skip(parser);
    }

    /*
    * Read index list information
    * index tag is used in the XML file
    */
    private void read_index_list(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, TAG_INDEX);
        String index_name = parser.getAttributeValue(null, "name");
        m_index_list.add(index_name);
        skip(parser);
    }

    /*
 * skip the xml tags - from tag_name start to </tag_name>
 */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // depth counts the elements still open since the current start tag. For example, starting
        // on a in <a><b/></a>, the start of b gives 2, the end of b gives 1 and the end of a gives
        // 0, which leaves the parser on a's end tag. Text and other events leave depth unchanged.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /*
 * Parse the xml file, filter out data based on country name
 */
    public synchronized void parse(String country) {
        // check if the parse is already done
        if (!m_index_list.isEmpty() || !m_draw_menu_list.isEmpty()) return;

        // The early return means parsing runs only while both static lists are empty, so a later
        // call, even for a different country, keeps the first result.
        InputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(context.getResources().openRawResource(R.raw.uiconfig));
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, element names are compared exactly as written, such
            // as drawermenu.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            // nextTag moves past any leading whitespace to the first element, and require throws
            // unless that element is root.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, TAG_ROOT);
            // Loops over root's direct children until root's own end tag; events that are not
            // start tags, such as text, are passed over.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // Starts by looking for the entry tag
                if (name.equals(TAG_COUNTRY)) {
                    // Only the country element whose name attribute equals the argument is read;
                    // other countries and unknown tags are skipped along with everything inside
                    // them.
                    String country_name = parser.getAttributeValue(null, "name");
                    // check if user selected country matches with this
                    if (country_name.equals(country)) {
                        read_country(parser);
                    } else {
                        skip(parser);
                    }
                } else {
                    skip(parser);
                }
            }
        } catch (XmlPullParserException e) {
            // A malformed file or a read error prints the trace and keeps whatever entries were
            // added before the failure.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * Read the drawer menu and index entries of the selected country
     */
    public void read_country(XmlPullParser parser) throws XmlPullParserException, IOException {
        // check if user purchased remove ad feature
        // to remove drawer menu item accordingly
        SharedPreferences advert_pref_id = context.getSharedPreferences("stocktrack", 0);
        // The flag is read from the stocktrack preferences key remad, defaults to false, and is
        // read once for each matching country element.
        Boolean remove_ad_flag = advert_pref_id.getBoolean("remad", false);

        parser.require(XmlPullParser.START_TAG, null, TAG_COUNTRY);
        // Each helper returns on its child's end tag, so next() here moves to the following
        // sibling or to the country element's own end tag, which ends the loop.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(TAG_DRAWER)) {
                read_drawer_list(parser, remove_ad_flag);
            } else if (name.equals(TAG_INDEX)) {
                read_index_list(parser);
            } else {
                skip(parser);
            }
        }
    }
}
